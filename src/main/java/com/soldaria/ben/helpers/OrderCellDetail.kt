/*
 * A title with its detail text, both non-null strings.
 */
package com.soldaria.ben.helpers

data class OrderCellDetail(val title: String, val detail: String)
