/*
 * Immutable value pairing a title and id with a RazonsCanelType tag.
 */
package com.soldaria.ben.models

data class RazonsCancel(
    val title: String,
    val id: Int,
    val type: RazonsCanelType
)
