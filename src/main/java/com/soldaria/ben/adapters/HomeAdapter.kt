/*
 * Renders the home feed from a list of HomeModel, choosing a layout by each item's HomeTypeCell
 * and using that layout id as the view type. Each item's untyped cell payload is cast according to
 * its type: a String for HEADER, HomeCategories for CATEGORY and ArrayList<Promotion> for
 * PROMOTION. updateHome swaps the whole list and redraws every row.
 */
package com.soldaria.ben.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.fragments.HomeCategories
import com.soldaria.ben.models.HomeModel
import com.soldaria.ben.models.HomeTypeCell
import com.soldaria.ben.models.Promotion

class HomeAdapter(private var home: List<HomeModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun updateHome(home: List<HomeModel>) {
        this.home = home
        Log.e("Home Adapter", this.home.toString())
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Any view type other than the two listed falls back to simple_header.
        return when (viewType) {
            R.layout.carousel_promos -> CarouselPromoView(layoutInflater.inflate(R.layout.carousel_promos, parent, false))
            R.layout.category_cell -> HomeCategoryView(layoutInflater.inflate(R.layout.category_cell, parent, false))
            else -> SimpleHeader(layoutInflater.inflate(R.layout.simple_header, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return home.size
    }

    /**
     * Every type besides CATEGORY and PROMOTION, HEADER included, uses simple_header.
     */
    override fun getItemViewType(position: Int): Int {
        return when (home[position].type) {
            HomeTypeCell.CATEGORY -> R.layout.category_cell
            HomeTypeCell.PROMOTION -> R.layout.carousel_promos
            else -> R.layout.simple_header
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SimpleHeader -> {
                // A simple_header row gets a title only for HEADER; other types that fall back to
                // this layout are not bound here.
                when (home[position].type) {
                    HomeTypeCell.HEADER -> {
                        val title = home[position].cell as String
                        holder.setData(title)
                    }
                    else -> {}
                }
            }
            is HomeCategoryView -> {
                val cell = home[position].cell as HomeCategories
                holder.setData(cell)
            }
            is CarouselPromoView -> {
                // Because of type erasure, only the list type is checked by this cast, not the
                // type of its elements.
                val cell = home[position].cell as ArrayList<Promotion>
                holder.setData(cell)
            }
        }
    }

}
