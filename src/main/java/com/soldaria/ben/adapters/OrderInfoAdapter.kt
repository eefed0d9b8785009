/*
 * Shows an order's info as a mixed list of header, title-detail and comment rows. getItemViewType
 * returns a layout resource id, onCreateViewHolder inflates that same id and picks the holder from
 * it, and onBindViewHolder then casts each cell's payload to what that holder expects.
 */
package com.soldaria.ben.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.modals.OrderInfoCell
import com.soldaria.ben.modals.OrderInfoType
import com.soldaria.ben.modals.TitleRightDetail

class OrderInfoAdapter(val info:List<OrderInfoCell>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)

        return when(viewType){
            R.layout.small_header_title -> SmallHeaderVH(view)
            R.layout.title_rigth_cell -> TitleRightCell(view)
            else -> ProductCommentsHV(view)
        }
    }

    override fun getItemCount(): Int {
        return info.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cell = info[position]

        if(holder is SmallHeaderVH){
            holder.setTitle(cell.cell as String)
        }
        else if(holder is TitleRightCell){
            // Payload types follow the row type: String for headers and comments, TitleRightDetail
            // for details. Any other payload throws ClassCastException here.
            holder.setData((cell.cell as TitleRightDetail).title,(cell.cell as TitleRightDetail).detail)
        }
        else if (holder is ProductCommentsHV){
            holder.setData(cell.cell as String)
        }
    }


    override fun getItemViewType(position: Int): Int {
        // This when is used as an expression with no else, so it must cover every OrderInfoType
        // value.
        return when(info[position].type){
            OrderInfoType.HEADER -> R.layout.small_header_title
            OrderInfoType.DETAIL -> R.layout.title_rigth_cell
            OrderInfoType.COMMENTS -> R.layout.product_menu_comments
        }
    }

}
