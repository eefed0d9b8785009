/*
 * Shows one store's menu as a RecyclerView list, with the store itself in the first row and the
 * menu entries after it. getItemViewType picks a layout resource id for each row from its position
 * and the entry's MenuType. onCreateViewHolder inflates that layout and wraps it in the matching
 * holder. onBindViewHolder then dispatches on the holder's class, reading the menu one index
 * behind the row position. updateData swaps in a new list and rebinds every row.
 */
package com.soldaria.ben.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.MenuProduct
import com.soldaria.ben.models.MenuType
import com.soldaria.ben.models.Store

class StoreProductsAdapter(private val store: Store, private var menu: List<MenuProduct>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types are layout resource ids, so the type itself names the layout to inflate; any
        // id not listed falls through to the plain product cell.
        return when(viewType){
            R.layout.menu_store_header -> {
                val cellForRow =  LayoutInflater.from(parent.context).inflate(R.layout.menu_store_header, parent, false);
                StoreHeaderHolderView(cellForRow)
            }
            R.layout.menu_store_product_category -> {
                val cellForRow =  LayoutInflater.from(parent.context).inflate(R.layout.menu_store_product_category, parent, false);
                StoreHeaderCategoryHolderView(cellForRow)
            }
            R.layout.menu_product_header_cell -> {
                val cellForRow =  LayoutInflater.from(parent.context).inflate(R.layout.menu_product_header_cell, parent, false);
                StoreHeaderProductHolderView(cellForRow)
            }
            else -> {
                val cellForRow =  LayoutInflater.from(parent.context).inflate(R.layout.menu_product_cell, parent, false);
                StoreProductsHolderView(cellForRow)
            }
        }
    }

    // Row 0 is the store header; menu items follow it
    override fun getItemCount(): Int {
        return menu.size + 1
    }

    /**
     * Menu rows read position - 1 to skip the store row, e.g. position 3 binds menu[2].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is StoreHeaderHolderView){
            holder.setData(store)
        }else if(holder is StoreHeaderCategoryHolderView){
            holder.setData(menu[position - 1])
        }else if(holder is StoreProductsHolderView){
            holder.setData(menu[position - 1])
        }else if(holder is StoreHeaderProductHolderView){
            holder.setData(menu[position - 1])
        }
    }

    /**
     * Only product rows are reset, which clears their thumbnail before the holder is reused.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if(holder is StoreProductsHolderView){
            holder.resetData()
        }
    }

    fun updateData(newMenu: List<MenuProduct>) {
        menu = newMenu
        // Rebinds every row, the store row included, with no per-item diffing.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return if(position == 0){
            R.layout.menu_store_header
        }else if(menu[position - 1].type == MenuType.CATEGORY){
            R.layout.menu_store_product_category
        }else if (menu[position - 1].type == MenuType.HEADER){
            R.layout.menu_product_header_cell
        }else{
            R.layout.menu_product_cell
        }
    }

}

/**
 * Adding 0.5 before truncating rounds to the nearest pixel for positive sizes, e.g. 5dp at density
 * 1.5 gives 7.5 + 0.5 = 8.0, so 8px.
 */
fun View.dipToPx(size: Int): Int {
    val scale = resources.displayMetrics.density
    return (size * scale + 0.5f).toInt()
}
