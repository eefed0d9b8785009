/*
 * Holds a cell that shows a title and a detail text, both set together by setData.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R

class NextCellDetail(val view: View): RecyclerView.ViewHolder(view) {

    fun setData(title: String, detail: String){
        view.findViewById<TextView>(R.id.ncd_title).text = title
        view.findViewById<TextView>(R.id.ncd_detail).text = detail
    }
}
