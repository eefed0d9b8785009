// Part of the small working replacement for com.synnapps:carouselview (see CarouselView.kt).
package com.synnapps.carouselview

import android.view.View

/**
 * Builds the page shown at a position of the CarouselView.
 */
fun interface ViewListener {
    fun setViewForPosition(position: Int): View
}
