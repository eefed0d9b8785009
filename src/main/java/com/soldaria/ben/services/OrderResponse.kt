package com.soldaria.ben.services

import com.soldaria.ben.models.Order

/**
 * orden is the created order; message is an error text.
 */
data class OrderResponse(
    val orden: Order?,
    val message: String?
)
