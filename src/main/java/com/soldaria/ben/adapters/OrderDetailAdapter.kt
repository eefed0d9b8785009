/*
 * Read-only RecyclerView adapter for an order that has already been placed (OrdenDetalle), using
 * the same typed cells and layout-id view types as the editable order list. Cells are built once
 * by asCells, from the OrderCenter when one is given and otherwise from the order's o_negocio. The
 * header shows either store data with the order or center data. Each product row's action icon
 * opens an OrderInfoModal for the matching product, and comment clicks are forwarded to the
 * delegate. Products cannot be edited or deleted here.
 */
package com.soldaria.ben.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.helpers.MenuOrderCellType
import com.soldaria.ben.helpers.OrderCell
import com.soldaria.ben.helpers.OrderCellDetail
import com.soldaria.ben.modals.OrderInfoModal
import com.soldaria.ben.models.asCells
import com.soldaria.ben.models.ONegocio
import com.soldaria.ben.models.OrdenDetalle
import com.soldaria.ben.models.Order
import com.soldaria.ben.models.OrderCenter
import com.soldaria.ben.models.ProductoDetalle
import com.soldaria.ben.models.SelectProductComments

/**
 * At least one of orden and orderCenter must be non-null: with orderCenter null, orden!! throws
 * during construction.
 */
class OrderDetailAdapter(private val orderDetail: OrdenDetalle, val orden: Order? , val orderCenter: OrderCenter? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Cells come from the order center when given, otherwise from the order's store
    private var order: List<OrderCell> = if (orderCenter != null)
        orderDetail.asCells(orderCenter)
    else
        orderDetail.asCells(orden!!.o_negocio)




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(parent.context)
        when(viewType){
            R.layout.so_header -> {
                val mainView = inflater.inflate(viewType, parent, false)
                holder = StoreHeaderOrder(mainView)
            }
            R.layout.so_product_cell -> {
                val mainView = inflater.inflate(viewType, parent, false)
                holder = OrderProductCell(mainView)
            }
            R.layout.product_menu_comments -> {
                val mainView = inflater.inflate(viewType, parent, false)
                holder = ProductCommentsHV(mainView)
            }
            R.layout.title_rigth_cell -> {
                val mainView = inflater.inflate(viewType, parent,false)
                holder = TitleRightCell(mainView)
            }
            else -> {
                val mainView = inflater.inflate(R.layout.simple_header, parent, false)
                holder = SimpleHeader(mainView)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return order.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        when(holder){
            is StoreHeaderOrder -> {
                // When orden is present, the header cell is cast to ONegocio and bound together
                // with the order; otherwise the center data is bound.
                if(orden != null) {
                    val store = order[pos].cell as ONegocio
                    holder.setCData(store, orden)
                } else {
                    if(orderCenter != null){
                        holder.setCenterData(orderCenter)
                    }
                }
            }
            is SimpleHeader -> {
                holder.setData(order[pos].cell as String)
            }
            is ProductCommentsHV -> {
                val commentObj = order[pos].cell as SelectProductComments

                holder.setData(commentObj)

                holder.view.setOnClickListener {
                    delegate?.onCommentsClick(commentObj.comments, pos)
                }
            }
            is OrderProductCell -> {
                val product = order[pos].cell as ProductoDetalle
                holder.setDData(product)
                // Drops the listener left over from the view's previous binding before the new one
                // is attached.
                holder.view.findViewById<ImageView>(R.id.so_action).setOnClickListener (null)

                holder.view.findViewById<ImageView>(R.id.so_action).setOnClickListener {
                    val context = holder.view.context
                    // The cell's index is used rather than pos because the cell list also holds
                    // headers; a product at cell position 2 may be index 0 in productos.
                    openDetail(context, order[pos].index)
                }
            }
            is TitleRightCell -> {
                holder.setData(order[pos].cell  as OrderCellDetail)
            }
        }
    }

    /**
     * Optional listener; with none set, comment clicks are ignored.
     */
    var delegate: IOrderAdapter? = null


     /**
      * context must be an AppCompatActivity, otherwise the cast throws; pos indexes
      * orderDetail.productos directly.
      */
     private fun openDetail(context: Context, pos: Int){
        val modal = OrderInfoModal()
        modal.info = this.orderDetail.productos[pos]
        modal.show((context as AppCompatActivity).supportFragmentManager, "OrderInfoModal")
     }

    override fun getItemViewType(position: Int): Int {
        return when(order[position].type){
            MenuOrderCellType.HEADER -> R.layout.simple_header
            MenuOrderCellType.PRODUCT -> R.layout.so_product_cell
            MenuOrderCellType.MAIN_HEADER -> R.layout.so_header
            MenuOrderCellType.COMMENTS -> R.layout.product_menu_comments
            MenuOrderCellType.DETAIL -> R.layout.title_rigth_cell
        }
    }
}
