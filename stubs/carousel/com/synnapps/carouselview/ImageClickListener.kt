// Part of the small working replacement for com.synnapps:carouselview (see CarouselView.kt).
package com.synnapps.carouselview

/**
 * Told the position of the CarouselView page that was tapped.
 */
fun interface ImageClickListener {
    fun onClick(position: Int)
}
