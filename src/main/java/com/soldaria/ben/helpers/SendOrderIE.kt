/*
 * Immutable value holder for ids, a quantity, a price and a text field.
 */
package com.soldaria.ben.helpers

data class SendOrderIE(
    val id:Int,
    val id_ie:Int,
    val producto:Int,
    val ingrediente_extra:String,
    val cantidad:Int,
    val precio:Double
)
