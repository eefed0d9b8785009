/*
 * A list view holder for a product header row showing title and description. When the product has
 * a promotion, it marks the row in yellow and uses the promotion's title.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.MenuProduct

class StoreHeaderProductHolderView(private val view: View): RecyclerView.ViewHolder(view) {

    fun setData(menu: MenuProduct){
        view.findViewById<TextView>(R.id.menu_header_product_name).text = menu.title
        view.findViewById<TextView>(R.id.menu_header_product_desc).text = menu.description

        // Both branches set the background, so a recycled row never keeps the yellow from an
        // earlier promoted product. With a promotion, its `titulo` replaces the name set just
        // above.
        menu.product.promocion?.let {
            view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.yellow))
            view.findViewById<TextView>(R.id.menu_header_product_name).text = it.titulo
        } ?: view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.white))

    }

}
