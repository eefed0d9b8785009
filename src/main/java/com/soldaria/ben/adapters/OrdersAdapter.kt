/*
 * Lists orders, binds each one through OrderHV and opens a screen when a row or its rating view is
 * tapped. onCellClicked picks the screen: rating when debeCalificar says so, otherwise the order
 * detail. updateOrders swaps in a copy of the whole list, while updateOrder replaces one order in
 * place and passes a copy of the list to OrdersHelper.
 */
package com.soldaria.ben.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.activities.OrderDetailActivity
import com.soldaria.ben.activities.RateStoreActivity
import com.soldaria.ben.helpers.OrdersHelper
import com.soldaria.ben.models.Order


import kotlinx.android.synthetic.main.order_sended_cell.view.*

class OrdersAdapter(private var orders:MutableList<Order>) : RecyclerView.Adapter<OrderHV>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHV {
        return OrderHV(LayoutInflater.from(parent.context).inflate(
            R.layout.order_sended_cell,parent,false))
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    override fun onBindViewHolder(holder: OrderHV, position: Int) {
        val order = orders[position]
        holder.setData(order)
        // Listeners are set on every bind and replace the ones from the row's previous order, so a
        // tap always opens the order now shown.
        holder.view.setOnClickListener {
            onCellClicked(holder.view.context,order)
        }
        holder.view.osc_store_rating.setOnClickListener {
            onCellClicked(holder.view.context,order)
        }
    }



    // The order is passed under "ORDER_KEY" in both cases.
    fun onCellClicked(context: Context, order: Order){
        if(order.debeCalificar()){
            // putExtra needs Order to be Parcelable or Serializable. The cast below needs the
            // row's context to be an Activity, or it throws ClassCastException.
            Intent(context, RateStoreActivity::class.java).let {
                it.putExtra("ORDER_KEY",order)
                (context as Activity).startActivity(it)
            }
        }else{
            Intent(context, OrderDetailActivity::class.java).let {
                it.putExtra("ORDER_KEY", order)
                (context as Activity).startActivity(it)
            }
        }

    }


    fun updateOrders(orders:List<Order>){
        this.orders = orders.toMutableList()
        notifyDataSetChanged()
    }
    fun updateOrder(order: Order):Int{
        // Searches by clave in order. The first match is replaced, only its row is redrawn, and
        // its index is returned: updating B in A, B, C returns 1. With no match, -1 is returned
        // and nothing changes.
        for (i in orders.indices){
            if (order.clave == orders[i].clave){
                orders[i] = order
                notifyItemChanged(i)
                OrdersHelper.updateWaitingOrders(orders.toList())
                return i
            }
        }
        return -1
    }
}
