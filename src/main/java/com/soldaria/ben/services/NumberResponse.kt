/*
 * A response body with an optional number and an optional error text.
 */
package com.soldaria.ben.services

data class NumberResponse(
    val number: Int?,
    val error: String?
)
