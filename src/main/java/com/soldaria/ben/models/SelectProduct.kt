/*
 * Pairs a SelectProductType tag with an untyped cell that readers must cast.
 */
package com.soldaria.ben.models

data class SelectProduct (
    val type: SelectProductType,
    val cell: Any
)
