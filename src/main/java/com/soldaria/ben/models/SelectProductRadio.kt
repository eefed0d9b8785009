/*
 * Describes one radio option with a mutable selected flag and an optional payload of any type.
 */
package com.soldaria.ben.models

data class SelectProductRadio (val id: Int, val index: Int, val title: String, val detail: String, var isSelected: Boolean, var extra: Any? = null)
