/*
 * Fills one order row each time the holder is bound: text fields get the key from clave(), the
 * client name, the address, the registration time as relative text and the total as currency, and
 * the client picture loads through Picasso or falls back to a bundled drawable.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.soldaria.ben.R
import com.soldaria.ben.models.OrderCenter
import com.soldaria.ben.utils.asCurrency
import com.soldaria.ben.utils.toRelativeTime

class OrdersCenterVH(val view: View): RecyclerView.ViewHolder(view) {
    fun setData(order: OrderCenter) {
        view.findViewById<TextView>(R.id.occ_clave).text = order.clave()
        view.findViewById<TextView>(R.id.occ_cliente_name).text = order.nombre_cliente
        view.findViewById<TextView>(R.id.occ_direccion).text = order.direccion
        view.findViewById<TextView>(R.id.occ_date).text = order.registro.toRelativeTime()
        view.findViewById<TextView>(R.id.occ_total).text = order.total.asCurrency()
        // Without the placeholder branch (a pending load cancelled), a recycled row would keep the
        // previous client's picture.
        if(order.imagen != null) {
            // Loads the small image variant, and Picasso replaces any earlier request on the same
            // ImageView.
            Picasso.get().load(order.imagen.imagen_sm).into(view.findViewById<ImageView>(R.id.occ_image_client))
        } else {
            Picasso.get().cancelRequest(view.findViewById<ImageView>(R.id.occ_image_client))
            view.findViewById<ImageView>(R.id.occ_image_client).setImageResource(R.drawable.users)
        }
    }
}
