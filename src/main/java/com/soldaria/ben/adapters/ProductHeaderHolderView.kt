/*
 * Fills the header of a product selection screen for one product and one flavor index. It shows a
 * flavor image when there is one, a mark and message that say whether this product alone is enough
 * to place an order, and the product's name and description. The image view's height is set before
 * loading, so the row shrinks to a thin strip when there is no image.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.soldaria.ben.R
import com.soldaria.ben.models.SelectProductProduct

class ProductHeaderHolderView(val view: View) : RecyclerView.ViewHolder(view) {

    fun setData(product: SelectProductProduct, index: Int) {
        // The index chooses which flavor's image to show, and a null result means there is no
        // image for it.
        val flavorImage = product.product.getImageFlavorAtIndex(index)
        val image = view.findViewById<ImageView>(R.id.product_header_image)
        // Height comes from dipToPx(220) when there is an image and from dipToPx(4) when there is
        // none.
        if(flavorImage != null) {
            image.layoutParams.height = image.dipToPx(220)
            Picasso.get().load(flavorImage.imagen_lg).into(image)
        } else {
            image.layoutParams.height = image.dipToPx(4)
        }

        if(product.isEnough) {
            view.findViewById<ImageView>(R.id.product_header_enough).setImageResource(R.drawable.ic_check_black_24dp)
            view.findViewById<TextView>(R.id.product_header_enough_title).text = "Producto suficiente para realizar pedido."
        } else {
            view.findViewById<ImageView>(R.id.product_header_enough).setImageResource(R.drawable.ic_delete_red)
            view.findViewById<TextView>(R.id.product_header_enough_title).text = "Debes elegir este y otro producto marcadao como SUFICIENTE para poder realizar el envío."
        }

        view.findViewById<TextView>(R.id.product_header_name).text = product.title
        view.findViewById<TextView>(R.id.product_header_description).text = product.description
    }
}
