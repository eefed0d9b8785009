// Small working replacement for the carousel view library com.synnapps:carouselview, which no
// reachable registry serves. Only what the app calls: pageCount, setViewListener and
// setImageClickListener.
package com.synnapps.carouselview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Shows pageCount pages, one at a time, swiped with a ViewPager. Each page is the view the
 * ViewListener returns for its position; a tap on a page reports that position.
 */
class CarouselView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private var pageListener: ViewListener? = null
    private var clickListener: ImageClickListener? = null

    var pageCount = 0
        set(value) {
            field = value
            pager.adapter?.notifyDataSetChanged()
        }

    init {
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = if (pageListener == null) 0 else pageCount

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = pageListener!!.setViewForPosition(position)
                page.setOnClickListener { clickListener?.onClick(position) }
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            // Pages are built again after every change, since the listener may show new data.
            override fun getItemPosition(obj: Any) = POSITION_NONE
        }
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setViewListener(listener: ViewListener) {
        pageListener = listener
        pager.adapter?.notifyDataSetChanged()
    }

    fun setImageClickListener(listener: ImageClickListener) {
        clickListener = listener
    }
}
