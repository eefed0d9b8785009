/*
 * Holds a mutable product quantity that starts at 1 by default.
 */
package com.soldaria.ben.models

data class SelectProductQuantity(var quantity: Int = 1)
