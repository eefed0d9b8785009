/*
 * A response body carrying a message, a boolean flag and an optional error text.
 */
package com.soldaria.ben.services

data class FlagMessage(
    val error: String?,
    val message: String,
    val flag: Boolean
)
