/*
 * A list view holder for a menu category row. It shows the `MenuProduct` title in upper case as
 * the category label.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.MenuProduct

class StoreHeaderCategoryHolderView(private val view: View): RecyclerView.ViewHolder(view) {

    fun setData(menu: MenuProduct){
        view.findViewById<TextView>(R.id.menu_product_category).text = menu.title.toUpperCase()
    }
}
