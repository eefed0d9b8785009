/*
 * Wraps an untyped cell value together with a header flag.
 */
package com.soldaria.ben.helpers

data class OrdersCenterCell(val cell: Any, val isHeader: Boolean)
