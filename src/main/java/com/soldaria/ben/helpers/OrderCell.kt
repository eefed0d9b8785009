/*
 * Pairs a cell kind with an untyped payload; index defaults to -1.
 */
package com.soldaria.ben.helpers

data class OrderCell(val type: MenuOrderCellType, val cell: Any, val index: Int = -1)
