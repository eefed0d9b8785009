/*
 * Binds one menu product row: the texts, an optional thumbnail loaded with Picasso, the sizes of
 * the image and sub icon, promotion highlighting, and a click that opens ProductActivity. setData
 * must run before any click because the listener reads the lateinit menu. Holders are reused
 * across rows, so setData resets the background, the icon tint and the view sizes on every call
 * before it applies the per-row changes. The adapter calls resetData on recycle to clear the
 * thumbnail.
 */
package com.soldaria.ben.adapters

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.soldaria.ben.R
import com.soldaria.ben.activities.ProductActivity
import com.soldaria.ben.models.MenuProduct


class StoreProductsHolderView(private val view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        /**
         * Extra keys under which a click passes the product and its index; the receiving activity
         * must read these same keys.
         */
        const val PRODUCT_KEY = "PRODUCT_KEY"
        const val PRODUCT_INDEX_KEY = "PRODUCT_INDEX_KEY"
    }

    /**
     * Assigned on each bind, and read by the click listener when the click happens, so it always
     * reflects the entry most recently bound.
     */
    lateinit var menu: MenuProduct

    fun setData(pMenu: MenuProduct){
        menu = pMenu

        view.findViewById<TextView>(R.id.menu_product_name).text = menu.title
        view.findViewById<TextView>(R.id.menu_product_desc).text = menu.description
        view.findViewById<TextView>(R.id.menu_product_prices).text = menu.prices

        menu.imagen?.let {
            Picasso.get().load(it.imagen_sm).into(view.findViewById<ImageView>(R.id.menu_image_product))
        }

        // Without an image, a zero width collapses the image slot; otherwise it becomes a 70dp
        // square, e.g. 140px at density 2.0.
        if(menu.imagen == null)
            view.findViewById<ImageView>(R.id.menu_image_product).layoutParams.width = 0
        else{
            val pxSize = view.findViewById<ImageView>(R.id.menu_image_product).dipToPx(70)
            view.findViewById<ImageView>(R.id.menu_image_product).layoutParams.width = pxSize
            view.findViewById<ImageView>(R.id.menu_image_product).layoutParams.height = pxSize
        }
        // White background and gray tint are restored first, so a reused holder does not keep a
        // previous row's yellow highlight.
        view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.white))
        view.findViewById<ImageView>(R.id.menu_product_sub_image).setColorFilter(ContextCompat.getColor(view.context, R.color.grayTextColor))
        // Sub entries show a 16dp icon, tinted yellow1 when the product has a promocion. Other
        // entries hide the icon and instead turn the whole row yellow1 and replace the title with
        // the promotion's titulo.
        if(menu.isSub){
            val pxSize = view.findViewById<ImageView>(R.id.menu_product_sub_image).dipToPx(16)
            view.findViewById<ImageView>(R.id.menu_product_sub_image).layoutParams.width = pxSize
            view.findViewById<ImageView>(R.id.menu_product_sub_image).layoutParams.height = pxSize
            if(menu.product.promocion != null){
                view.findViewById<ImageView>(R.id.menu_product_sub_image).setColorFilter(ContextCompat.getColor(view.context, R.color.yellow1))
            }
        }else{
            view.findViewById<ImageView>(R.id.menu_product_sub_image).layoutParams.width = 0
            view.findViewById<ImageView>(R.id.menu_product_sub_image).layoutParams.height = 0
            if(menu.product.promocion != null){
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.yellow1))
                view.findViewById<TextView>(R.id.menu_product_name).text = menu.product.promocion!!.titulo
            }
        }
        // An empty description is hidden so it leaves no blank line in the row.
        if(menu.description.isEmpty())
            view.findViewById<TextView>(R.id.menu_product_desc).visibility = View.GONE
        else
            view.findViewById<TextView>(R.id.menu_product_desc).visibility = View.VISIBLE

        // A new listener replaces the old one on each bind, so the intent carries the current
        // row's product and index.
        view.setOnClickListener {
            val intent = Intent(view.context, ProductActivity::class.java)
            intent.putExtra(PRODUCT_KEY, menu.product)
            intent.putExtra(PRODUCT_INDEX_KEY, menu.index)
            view.context.startActivity(intent)
        }
    }

    fun resetData(){
        // Clears the image so a recycled row does not briefly show the previous product's
        // thumbnail.
        view.findViewById<ImageView>(R.id.menu_image_product).setImageDrawable(null)
    }

}
