/*
 * Pairs a row payload of any type with the OrderInfoType that classifies it.
 */
package com.soldaria.ben.modals

data class OrderInfoCell(val cell: Any, val type: OrderInfoType)
