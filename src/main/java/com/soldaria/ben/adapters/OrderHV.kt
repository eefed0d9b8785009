/*
 * Binds one Order to a row of the order_sended_cell layout: store image and name, order key,
 * state, cancel reason, courier, total, date and the rating prompt. Each view is set on every
 * call, in both branches of the courier and rating checks, so a recycled row keeps nothing from
 * the order it showed before.
 */
package com.soldaria.ben.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.soldaria.ben.models.Order
import com.soldaria.ben.utils.asCurrency
import com.soldaria.ben.utils.toSimpleString

import kotlinx.android.synthetic.main.order_sended_cell.view.*

class OrderHV(val view: View) : RecyclerView.ViewHolder(view) {
    fun setData(order: Order) {
        view.osc_store_image.let {
            Picasso.get().load(order.o_negocio.imagenes.firstOrNull()?.imagen_lg).into(it)
        }
        view.osc_store_name.text = order.o_negocio.nombre
        view.osc_clave.text = "Orden: ${order.clave()}"
        // The numeric state id is written straight into the progress bar, so how full the bar
        // looks depends on its max in the layout.
        view.osc_progress.progress = order.id_estado
        view.osc_estado.text = order.estado
        view.osc_razon_cancelacion.text = order.razon_cancelacion


        // Cancelling a pending load and clearing the image with resource 0 keep an earlier
        // order's courier photo from showing on a recycled row.
        if(order.o_repartidor != null){
            Picasso.get().load(order.o_repartidor.imagen.imagen_sm).into(view.osc_repartidor)
            view.osc_repartidor_text.text = "Repartidor: ${order.o_repartidor.nombre}"
        }else{
            Picasso.get().cancelRequest(view.osc_repartidor)
            view.osc_repartidor.setImageResource(0)
            view.osc_repartidor_text.text = "Repartidor no asignado"
        }

        view.osc_total.text = "Total: ${order.total.asCurrency()}"
        view.osc_fecha.text = order.registro.toSimpleString()

        // The rating prompt shows only for an order that can be rated and is not yet rated. With
        // esCalificable true and calificado false it is shown; once calificado is true it is
        // hidden.
        if(order.esCalificable() && !order.calificado){
            view.osc_store_rating.visibility = View.VISIBLE
            view.store_rate_title.visibility = View.VISIBLE
        }else{
            view.osc_store_rating.visibility = View.GONE
            view.store_rate_title.visibility = View.GONE
        }


    }
}
