/*
 * Shows order center entries grouped under header rows. Each cell's isHeader flag picks a layout
 * id in getItemViewType, and onCreateViewHolder inflates that layout and maps it to SmallHeaderVH
 * or OrdersCenterVH. Tapping an entry opens OrderCenterDetailActivity with that OrderCenter and
 * the isDelivery flag.
 */
package com.soldaria.ben.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.activities.OrderCenterDetailActivity
import com.soldaria.ben.helpers.OrdersCenterCell
import com.soldaria.ben.models.OrderCenter


class OrdersCenterAdapter(private var orders:List<OrdersCenterCell>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This flag is read when a row is tapped, not when it is bound, so setting it changes what
     * every existing row passes on its next tap.
     */
    var isDelivery = false

    fun updateCells(orders:List<OrdersCenterCell>){
        this.orders = orders
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType,parent,false)
        return when(viewType){
            R.layout.small_header_title ->{
                SmallHeaderVH(view)
            }
            else ->{
                OrdersCenterVH(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is SmallHeaderVH){
            // Header cells carry a String and entry cells an OrderCenter. Any other payload throws
            // ClassCastException.
            holder.setTitle(orders[position].cell as String)
        }else if(holder is OrdersCenterVH){
            holder.setData(orders[position].cell as OrderCenter)
            holder.view.setOnClickListener {
                Intent(holder.view.context, OrderCenterDetailActivity::class.java).let {
                    it.putExtra("ORDER_CENTER_KEY",orders[position].cell as OrderCenter)
                    it.putExtra("IS_DELIVERY_KEY",isDelivery)
                    holder.view.context.startActivity(it)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {

        return if(orders[position].isHeader){
            R.layout.small_header_title
        }else{
            R.layout.orders_center_cell
        }
    }

}
