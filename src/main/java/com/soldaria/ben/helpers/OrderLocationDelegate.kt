/*
 * Implementers are told either which Direccion was set or that none was.
 */
package com.soldaria.ben.helpers

import com.soldaria.ben.models.Direccion

interface OrderLocationDelegate {
    fun newAddressSet(address: Direccion)
    fun noAddressSet()
}
