/*
 * Immutable reason text paired with its integer id; equality compares both fields.
 */
package com.soldaria.ben.models

data class ReasonsCancelOrder(
    val reason: String,
    val id: Int
)
