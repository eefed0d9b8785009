/*
 * Immutable value holder for ids, text fields, quantity, price and a combined flag.
 */
package com.soldaria.ben.helpers

data class SendOrderOrder(
    val id:Int,
    val producto:Int,
    val nombre:String,
    val medida:String,
    val cantidad:Int,
    val precio:Double,
    val comentarios:String,
    val combinado:Boolean
)
