/*
 * Immutable wrapper of a Product with a title, a description and an isEnough flag.
 */
package com.soldaria.ben.models

data class SelectProductProduct(
    val product: Product,
    val title: String,
    val description: String,
    val isEnough: Boolean
)
