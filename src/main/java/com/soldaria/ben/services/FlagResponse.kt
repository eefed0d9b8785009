/*
 * A response body with a boolean flag and an error text that may be null.
 */
package com.soldaria.ben.services

data class FlagResponse(
    val flag: Boolean,
    val error: String?
)
