/*
 * Pairs a status text with a numeric id; both are required.
 */
package com.soldaria.ben.models

data class OrderStatus(
    val status:String,
    val id:Int
)
