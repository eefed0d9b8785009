/*
 * RecyclerView adapter that shows a store's pending order as a list of typed cells (store header,
 * plain headers, product rows, a comments row and detail rows) and lets the user edit or delete
 * products. getItemViewType turns each cell's MenuOrderCellType into a layout id,
 * onCreateViewHolder inflates that id and picks the matching holder, and onBindViewHolder casts
 * the cell payload to the type that holder expects. Deleting a product goes through
 * OrderStoreHelper and then rebuilds the list from the store, while place, comment and total
 * changes are reported to the optional delegate. The host feeds edited comments back through
 * updateComments.
 */
package com.soldaria.ben.adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.activities.ProductActivity
import com.soldaria.ben.helpers.MenuOrderCellType
import com.soldaria.ben.helpers.OrderCell
import com.soldaria.ben.helpers.OrderCellDetail
import com.soldaria.ben.helpers.OrderStoreHelper
import com.soldaria.ben.models.ProductOrder
import com.soldaria.ben.models.SelectProductComments
import com.soldaria.ben.models.Store


class OrderAdapter(private var order: List<OrderCell>, private val store: Store): RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * viewType is the layout id from getItemViewType, so it is inflated as is; HEADER cells and
     * any other id fall to the else branch and use simple_header.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(parent.context)
        when(viewType){
            R.layout.so_header -> {
                val mainView = inflater.inflate(viewType, parent, false)
                holder = StoreHeaderOrder(mainView)
            }
            R.layout.product_menu_comments -> {
                val mainView = inflater.inflate(viewType, parent, false)
                holder = ProductCommentsHV(mainView)
            }
            R.layout.so_product_cell -> {
                val mainView = inflater.inflate(viewType, parent, false)
                holder = OrderProductCell(mainView)
            }
            R.layout.title_rigth_cell -> {
                val mainView = inflater.inflate(viewType, parent, false)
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

    /**
     * Each branch casts order[pos].cell to the payload type for that cell kind, so a cell whose
     * payload does not match its type throws ClassCastException here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        when(holder){
            is StoreHeaderOrder -> {
                // This local shadows the adapter's store property only inside this branch.
                val store = order[pos].cell as Store
                holder.setData(store)

                holder.view.findViewById<Button>(R.id.soh_place_name).setOnClickListener{
                    delegate?.onPlaceClick()
                }
            }
            is SimpleHeader -> {
                holder.setData(order[pos].cell as String)
            }
            is ProductCommentsHV -> {
                val commentObj = order[pos].cell as SelectProductComments

                holder.setData(commentObj)

                holder.view.setOnClickListener {
                    // pos is captured at bind time; the host is expected to hand it back to
                    // updateComments.
                    delegate?.onCommentsClick(commentObj.comments, pos)
                }
            }
            is OrderProductCell -> {
                // This local shadows the order list inside this branch, so editOrder and
                // askActionForOrder receive the ProductOrder.
                val order = order[pos].cell as ProductOrder
                holder.setData(order)

                holder.view.setOnClickListener {
                    val context = holder.view.context
                    editOrder(context,order)
                }

                holder.view.findViewById<ImageView>(R.id.so_action).setOnClickListener {
                    val context = holder.view.context
                    askActionForOrder(pos,order,context)
                }
            }
            is TitleRightCell -> {
                holder.setData(order[pos].cell as OrderCellDetail)
            }
        }
    }


    /**
     * Optional listener; with no delegate set, place, comment and total callbacks are skipped.
     */
    var delegate:IOrderAdapter? = null

    /**
     * The when has no else branch, so it must cover every MenuOrderCellType value, and each maps
     * to a different layout id.
     */
    override fun getItemViewType(position: Int): Int {
        return when(order[position].type){
            MenuOrderCellType.HEADER -> R.layout.simple_header
            MenuOrderCellType.PRODUCT -> R.layout.so_product_cell
            MenuOrderCellType.MAIN_HEADER -> R.layout.so_header
            MenuOrderCellType.COMMENTS -> R.layout.product_menu_comments
            MenuOrderCellType.DETAIL -> R.layout.title_rigth_cell
        }
    }


    /**
     * position is the adapter position captured when the row was bound.
     */
    private fun askActionForOrder(position: Int, order: ProductOrder, context: Context){
        val alert = AlertDialog.Builder(context)
        alert.setTitle("Elige una acción")


        alert.setPositiveButton("Editar", {

                _, _ -> editOrder(context,order)

        })

        alert.setNeutralButton("Cancelar") { _, _ ->

        }

        alert.setNegativeButton("Eliminar") { _, _ ->
            OrderStoreHelper.deleteProductOrder(order)
            this.order = OrderStoreHelper.getOrderCellsFromStore(store)
            notifyItemRemoved(position)
            // Rebinding from position onward refreshes the positions captured by later rows' click
            // handlers; for example, deleting row 3 of 8 leaves 7 cells and rows 3 onward rebind.
            notifyItemRangeChanged(position, this.order.size)
            val totals = OrderStoreHelper.getTotalOrderFromStore(store)
            // An order with no products left closes the screen
            if (totals.products == 0){
                (context as Activity).finish()
            } else {
                // Only reached while products remain; the host gets the recomputed total.
                delegate?.onTotalChanged(totals.total)
            }
        }

        alert.show()
    }

    /**
     * Opens ProductActivity in edit mode, passing the product, an edit flag, the order id and
     * sabor under string keys.
     */
    private fun editOrder(context: Context,order: ProductOrder){
        val intent = Intent(context, ProductActivity::class.java).apply {
            putExtra("PRODUCT_KEY", order.producto)
            putExtra("IS_EDIT_KEY", true)
            putExtra("ID_KEY", order.id)
            putExtra("PRODUCT_INDEX_KEY", order.sabor)
        }

        context.startActivity(intent)
    }

    /**
     * pos must still point at a comments cell; the object is changed in place, saved for the store
     * and only that row is rebound.
     */
    fun updateComments(comments: String, pos: Int){
        val commentObj = order[pos].cell as SelectProductComments
        commentObj.comments = comments
        OrderStoreHelper.addCommentsForStore(store, comments)
        notifyItemChanged(pos)
    }


}
