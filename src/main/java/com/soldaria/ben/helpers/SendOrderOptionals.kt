/*
 * Immutable value holder for ids, two text fields, a quantity and a price.
 */
package com.soldaria.ben.helpers

data class SendOrderOptionals(
    val id:Int,
    val producto:Int,
    val id_opcional:Int,
    val opcional:String,
    val opcion:String,
    val cantidad:Int,
    val precio:Double
)
