/*
 * Fills the same product row layout from two sources: setData from a ProductOrder and setDData
 * from a ProductoDetalle. Both write quantity, name, unit price, size and total, and hide the size
 * label when it is blank. setData also colors the quantity, while setDData sets the info icon
 * instead.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.ProductOrder
import com.soldaria.ben.models.ProductoDetalle
import com.soldaria.ben.utils.asCurrency

class OrderProductCell(val view: View) : RecyclerView.ViewHolder(view) {
    fun setData(data: ProductOrder) {
        view.findViewById<TextView>(R.id.spc_quntity).text = data.quantity.toString()
        view.findViewById<TextView>(R.id.so_product).text = data.productName()
        view.findViewById<TextView>(R.id.so_price).text = data.getPriceSize().asCurrency()
        val sizeName = data.getSizeName()

        view.findViewById<TextView>(R.id.so_size).text = sizeName

        // A size that is empty or only spaces, such as "  ", trims to "" and the label is hidden
        // so it takes no space. The VISIBLE branch brings the label back on a recycled row.
        if (sizeName.trim() == "") {
            view.findViewById<TextView>(R.id.so_size).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.so_size).visibility = View.VISIBLE
        }

        // The quantity turns yellow when the final price is below the regular one. Otherwise it is
        // reset to the primary text color, so a recycled row loses the highlight.
        if (data.isFinalPriceLessThanRegular()) {
            view.findViewById<TextView>(R.id.spc_quntity).setTextColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.yellow
                )
            )
        }else{
            view.findViewById<TextView>(R.id.spc_quntity).setTextColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.blackTextPrimary
                )
            )
        }

        view.findViewById<TextView>(R.id.so_total).text = data.getTotal(false).asCurrency()
    }


    fun setDData(data: ProductoDetalle) {
        view.findViewById<TextView>(R.id.spc_quntity).text = data.cantidad.toString()
        view.findViewById<TextView>(R.id.so_product).text = data.nombre
        view.findViewById<TextView>(R.id.so_price).text = data.precio.asCurrency()
        var sizeName = data.medida

        view.findViewById<TextView>(R.id.so_size).text = sizeName

        if (sizeName.trim() == "") {
            view.findViewById<TextView>(R.id.so_size).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.so_size).visibility = View.VISIBLE
        }

        view.findViewById<TextView>(R.id.so_total).text = data.total.asCurrency()

        if (data.hasInfo()){
            view.findViewById<ImageView>(R.id.so_action).setImageResource(R.drawable.ic_info_outline_blue_24dp)
        }else{
            // Resource 0 clears the icon, so a row reused from a line that had info shows no icon.
            view.findViewById<ImageView>(R.id.so_action).setImageResource(0)
        }
    }
}
