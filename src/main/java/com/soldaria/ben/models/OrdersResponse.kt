/*
 * Response wrapper holding a nullable list of orders and a nullable message.
 */
package com.soldaria.ben.models

data class OrdersResponse(
    val orders: List<Order>?,
    val message: String?
)
