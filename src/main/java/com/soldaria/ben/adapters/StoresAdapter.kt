/*
 * Lists stores and promotion carousels in one RecyclerView. Each StoresModel carries a type and an
 * untyped cell. getItemViewType maps STORE to store_cell and every other type to carousel_promos,
 * and onCreateViewHolder builds the matching holder. onBindViewHolder casts the cell to Store or
 * to ArrayList<Promotion> according to the holder, so each entry's type and cell must agree or the
 * cast fails. updateStores replaces the list and rebinds everything.
 */
package com.soldaria.ben.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.soldaria.ben.R
import com.soldaria.ben.models.Promotion
import com.soldaria.ben.models.Store
import com.soldaria.ben.models.StoresModel
import com.soldaria.ben.models.StoresTypeCell

class StoresAdapter(private var storesData: List<StoresModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun updateStores(stores: List<StoresModel>) {
        storesData = stores
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return storesData.size
    }

    /**
     * Layout ids serve as view types; any type other than STORE is treated as a carousel.
     */
    override fun getItemViewType(position: Int): Int {
        return when(storesData[position].type){
            StoresTypeCell.STORE -> {
                R.layout.store_cell
            }
            else -> {
                R.layout.carousel_promos
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            R.layout.store_cell -> {
                val cellForRow = LayoutInflater.from(parent.context).inflate(R.layout.store_cell, parent, false);
                StoreHolderView(cellForRow)
            }
            else -> {
                val cellForRow = LayoutInflater.from(parent.context).inflate(R.layout.carousel_promos, parent, false);
                CarouselPromoView(cellForRow)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch is on the holder's class, and the inner when re-checks the entry type, leaving
        // any other type unbound.
        if (holder is StoreHolderView) {
            when(storesData[position].type){
                StoresTypeCell.STORE -> {
                    // This cast throws ClassCastException if a STORE entry's cell is not a Store.
                    val model = storesData[position].cell as Store
                    val view = holder.view
                    view.findViewById<TextView>(R.id.store_name).text = model.nombre
                    view.findViewById<TextView>(R.id.store_categories).text = model.categories()
                    view.findViewById<TextView>(R.id.store_time).text = model.time
                    view.findViewById<TextView>(R.id.store_service).text = model.service
                    view.findViewById<TextView>(R.id.store_open).text = model.disponibleString()
                    // toInt truncates a fractional percentage, e.g. 87.9 shows as 87 on the bar
                    // and as "87% Atención" in the text.
                    view.findViewById<ProgressBar>(R.id.store_progress_reputation).progress = model.reputacion.porcentaje_atendidas.toInt()
                    view.findViewById<TextView>(R.id.store_progress_text).text = model.reputacion.porcentaje_atendidas.toInt().toString() + "% Atención"

                    // Closed stores get the overlay view shown on top of their cell.
                    if (!model.disponibleBool()) {
                        view.findViewById<View>(R.id.store_opacity).visibility = View.VISIBLE
                    } else {
                        view.findViewById<View>(R.id.store_opacity).visibility = View.GONE
                    }

                    // Formats to one decimal using the default locale, so the separator may be a
                    // comma. E.g. 4.46 prints "4.5", but the star stays black because 4.46 < 4.5.
                    view.findViewById<TextView>(R.id.store_rating).text = String.format("%.1f", model.rating)

                    if (model.rating >= 4.5)
                        view.findViewById<ImageView>(R.id.store_image_star).setImageResource(R.drawable.ic_star_yellow_24dp)
                    else
                        view.findViewById<ImageView>(R.id.store_image_star).setImageResource(R.drawable.ic_star_black_24dp)

                    // With no ratings, both the number and the star are hidden whatever the rating
                    // value is.
                    if (model.rates <= 0) {
                        view.findViewById<TextView>(R.id.store_rating).visibility = View.GONE
                        view.findViewById<ImageView>(R.id.store_image_star).visibility = View.GONE
                    } else {
                        view.findViewById<TextView>(R.id.store_rating).visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.store_image_star).visibility = View.VISIBLE
                    }

                    // The certified badge needs both a positive prioridad and an open store.
                    if (model.prioridad > 0 && model.disponibleBool())
                        view.findViewById<ImageView>(R.id.store_image_certified).visibility = View.VISIBLE
                    else
                        view.findViewById<ImageView>(R.id.store_image_certified).visibility = View.GONE

                    // A store with no images loads nothing here.
                    view.findViewById<ImageView>(R.id.store_image).let {imageView ->
                        Picasso.get().load(model.imagenes.firstOrNull()?.imagen_lg).into(imageView)
                    }

                    holder.setStore(model)
                }
                else -> {}
            }
        }else if(holder is CarouselPromoView){
            // A generic cast is unchecked at runtime, so only the list type is verified here and
            // not its element type.
            holder.setData(storesData[position].cell as ArrayList<Promotion>)
        }

    }
}
