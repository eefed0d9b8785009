/*
 * Row holder that fills a title label and a detail label, either from an OrderCellDetail's title
 * and detail or from two plain strings; both overloads write the same two views.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.helpers.OrderCellDetail

class TitleRightCell(val view: View): RecyclerView.ViewHolder(view) {
    fun setData(data: OrderCellDetail) {
        view.findViewById<TextView>(R.id.trc_title).text = data.title
        view.findViewById<TextView>(R.id.trc_detail).text = data.detail
    }
    fun setData(title: String, detail: String) {
        view.findViewById<TextView>(R.id.trc_title).text = title
        view.findViewById<TextView>(R.id.trc_detail).text = detail
    }
}
