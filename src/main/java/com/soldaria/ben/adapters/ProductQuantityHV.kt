/*
 * Shows the quantity of a product selection row as plain number text in a single text view.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.SelectProductQuantity

class ProductQuantityHV(val view: View) : RecyclerView.ViewHolder(view) {

    fun setData(data: SelectProductQuantity) {
        view.findViewById<TextView>(R.id.product_menu_quantity_text).text = data.quantity.toString()
    }
}
