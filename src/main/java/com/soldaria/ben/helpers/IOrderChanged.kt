/*
 * Single-method callback taking an Order, with the call named orderChanged.
 */
package com.soldaria.ben.helpers

import com.soldaria.ben.models.Order

interface IOrderChanged {
    fun orderChanged(order: Order)
}
