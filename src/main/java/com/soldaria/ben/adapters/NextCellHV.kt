/*
 * Holds a single-text cell that shows either a product combination's flavor or a plain title. Both
 * setters write the same TextView, so the last call wins.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.SelectProductCombine

class NextCellHV(val view: View): RecyclerView.ViewHolder(view) {

    fun setData(data: SelectProductCombine) {
        view.findViewById<TextView>(R.id.next_cell_text).text = data.flavor
    }

    fun setTitle(title: String) {
        view.findViewById<TextView>(R.id.next_cell_text).text = title
    }
}
