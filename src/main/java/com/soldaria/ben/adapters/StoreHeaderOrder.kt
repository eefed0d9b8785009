/*
 * A list view holder for an order header: store name, a time or key line, a delivery address and a
 * small static map. Three binders fill it from different sources. `setData` uses a `Store` plus
 * the address held in `OrderLocationHelper`. `setCData` uses a placed `Order`'s own address.
 * `setCenterData` uses an `OrderCenter` record. Each binder sets the address button's enabled
 * state itself, because recycled holders keep what the last bind left behind. Each binder ends its
 * address work by calling `setMap`, which builds a Static Maps URL and loads it into the image
 * through Picasso.
 */
package com.soldaria.ben.adapters

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.soldaria.ben.R
import com.soldaria.ben.helpers.DeliveryOnWayHelper
import com.soldaria.ben.helpers.OrderLocationHelper
import com.soldaria.ben.helpers.SimpleLocationHelper
import com.soldaria.ben.models.ONegocio
import com.soldaria.ben.models.Order
import com.soldaria.ben.models.OrderCenter
import com.soldaria.ben.models.Store

class StoreHeaderOrder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Builds the map URL centred on the point at zoom 16 and 120x100 pixels, with a blue marker
     * labelled S. `%7C` is the URL-encoded `|` that separates the marker's style fields from its
     * location.
     */
    private fun setMap(latitude: Double, longitude: Double){
        val mapURL = "https://maps.googleapis.com/maps/api/staticmap?center=$latitude,$longitude" +
                "&zoom=16&size=120x100" +
                "&maptype=roadmap" +
                "&markers=color:blue%7Clabel:S%7C$latitude,$longitude"
        // The API key is appended after logging so it never reaches the log
        Log.d("SEND", mapURL)
        Picasso.get().load(mapURL + "&key=YOUR_MAPS_API_KEY").into(view.findViewById<ImageView>(R.id.soh_image_store))
    }

    fun setData(store: Store){
        view.findViewById<TextView>(R.id.soh_store).text = store.nombre
        view.findViewById<TextView>(R.id.so_time).text = "Tiempo de preparación ${store.time}"
        // The text lines read `currentAddress` with `?.`, but the map call below uses `!!`. So
        // this binder needs `OrderLocationHelper.currentAddress` to be set, or it throws
        // `NullPointerException`.
        view.findViewById<Button>(R.id.soh_place_name).text = OrderLocationHelper.currentAddress?.nombre
        view.findViewById<TextView>(R.id.soh_place_address).text = OrderLocationHelper.currentAddress?.direccion
        setMap(OrderLocationHelper.currentAddress!!.latitud, OrderLocationHelper.currentAddress!!.longitud)
        view.findViewById<Button>(R.id.soh_place_name).isEnabled = true
    }

    fun setCData(store: ONegocio, order:Order){
        view.findViewById<TextView>(R.id.soh_store).text = store.nombre
        view.findViewById<TextView>(R.id.so_time).text = order.clave
        view.findViewById<Button>(R.id.soh_place_name).text = order.o_direccion.nombre
        view.findViewById<TextView>(R.id.soh_place_address).text = order.o_direccion.direccion
        setMap(order.o_direccion.latitud, order.o_direccion.longitud)
        // A placed order's address is shown but its button is turned off, unlike the other two
        // binders, which turn it on.
        view.findViewById<Button>(R.id.soh_place_name).isEnabled = false
    }

    fun setCenterData(orderCenter: OrderCenter){
        view.findViewById<TextView>(R.id.soh_store).text = orderCenter.nombre_negocio
        view.findViewById<TextView>(R.id.so_time).text = orderCenter.clave()
        // `setTextSize(float)` takes sp units. Only this binder changes the button's text size.
        view.findViewById<Button>(R.id.soh_place_name).textSize = 12.0F
        view.findViewById<Button>(R.id.soh_place_name).text = "${orderCenter.direccion}\n${orderCenter.descripcion}"
        view.findViewById<TextView>(R.id.soh_place_address).text = orderCenter.detalle
        setMap(orderCenter.latitud, orderCenter.longitud)
        view.findViewById<Button>(R.id.soh_place_name).isEnabled = true
        view.findViewById<Button>(R.id.soh_place_name).setOnClickListener(null)
        // A tap always opens Maps at the centre's coordinates. When `id_estado` is 4, it first
        // stores the key, the `user_`-prefixed client id and the target location in
        // `DeliveryOnWayHelper`, then calls `SimpleLocationHelper.setBackgroundMode`.
        view.findViewById<Button>(R.id.soh_place_name).setOnClickListener {
            if (orderCenter.id_estado == 4){
                DeliveryOnWayHelper.clave = orderCenter.clave
                DeliveryOnWayHelper.user = "user_${orderCenter.cliente}"
                DeliveryOnWayHelper.toLocation = orderCenter.location()
                SimpleLocationHelper.setBackgroundMode(view.context)
            }
            // Android resolves the ACTION_VIEW intent to an app that can open the URL. If none
            // can, `startActivity` throws `ActivityNotFoundException`.
            val uri = "https://www.google.com/maps/search/?api=1&query=${orderCenter.latitud},${orderCenter.longitud}"
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        }
    }
}
