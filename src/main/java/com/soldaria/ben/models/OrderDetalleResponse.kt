/*
 * Response wrapper carrying an optional order detail and an optional message; either may be null.
 */
package com.soldaria.ben.models

data class OrderDetalleResponse(
    val orden: OrdenDetalle?,
    val message: String?
)
