/*
 * Immutable row state where every field is val, so changing isSelected means making a copy.
 */
package com.soldaria.ben.models

data class SelectProductCheck(
    val id: Int, val index: Int,
    val title: String, val detail: String, val isSelected: Boolean
)
