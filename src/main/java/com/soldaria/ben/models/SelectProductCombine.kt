/*
 * Keeps id fixed while flavor can be reassigned in place.
 */
package com.soldaria.ben.models

data class SelectProductCombine(
    val id: Int,
    var flavor: String
)
