/*
 * Immutable title with a flag marking whether it is obligatory.
 */
package com.soldaria.ben.models

data class SelectProductHeader(
    val title: String,
    val obligatory: Boolean
)
