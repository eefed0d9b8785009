/*
 * Pairs a HomeTypeCell tag with a cell payload typed only as Any.
 */
package com.soldaria.ben.models

data class HomeModel(val type: HomeTypeCell, val cell: Any)
