/*
 * A list view holder that fills a store's header card from a `Store`. It sets the service
 * percentage bar and label, name, description, service text, minimum purchase (formatted by
 * `asCurrency`) and time, then has Picasso load the first image's large version.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.soldaria.ben.R
import com.soldaria.ben.models.Store
import com.soldaria.ben.utils.asCurrency

class StoreHeaderHolderView(private val view: View): RecyclerView.ViewHolder(view) {

    fun setData(store: Store){
        // The bar and the "% Atención" label both use the same `toInt()` value, so they always
        // show the same number.
        view.findViewById<ProgressBar>(R.id.menu_store_progress).progress = store.reputacion.porcentaje_atendidas.toInt()
        view.findViewById<TextView>(R.id.menu_store_progress_text).text = "${(store.reputacion.porcentaje_atendidas.toInt())}% Atención"
        view.findViewById<TextView>(R.id.menu_name_store).text = store.nombre
        view.findViewById<TextView>(R.id.menu_description_store).text = store.descripcion
        view.findViewById<TextView>(R.id.menu_store_service).text = store.simpleService
        view.findViewById<TextView>(R.id.menu_store_min_compra).text = store.punto_reparto.min_compra.asCurrency()
        view.findViewById<TextView>(R.id.menu_store_time).text = store.time
        // A store with no images loads nothing here.
        Picasso.get().load(store.imagenes.firstOrNull()?.imagen_lg).into(view.findViewById<ImageView>(R.id.menu_image_store))

    }

}
