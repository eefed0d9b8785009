/*
 * Callbacks for product-screen events: comments, size price, totals with previous value, combine
 * taps.
 */
package com.soldaria.ben.adapters

interface IProductAdapter {
    fun onCommentsClick(comments: String, position: Int)
    fun onSizeChanged(price: Double)
    fun onTotalChanged(newTotal: Double, oldTotal: Double, hasPromotion: Boolean)
    fun onCombineClick()
}
