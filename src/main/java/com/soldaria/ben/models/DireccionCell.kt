/*
 * Holds one row with a kind, title, hint, mutable value and optional field tag.
 */
package com.soldaria.ben.models

data class DireccionCell(val type: DireccionCellType, val title: String, val hint: String, var value: String, val forType: DirectionDataDype? = null)
