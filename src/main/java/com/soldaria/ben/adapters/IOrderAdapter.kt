/*
 * Callbacks for order-list events: comment taps, place taps and new totals.
 */
package com.soldaria.ben.adapters

interface IOrderAdapter {
    fun onCommentsClick(comments: String, position: Int)
    fun onPlaceClick()
    fun onTotalChanged(total: Double)
}
