/*
 * Mutable totals: item count, subtotal and the total with service.
 */
package com.soldaria.ben.helpers

data class OrderTotals(
    var products: Int,
    var total: Double,
    var subtotal: Double
)
