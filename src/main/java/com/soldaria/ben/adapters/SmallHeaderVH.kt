/*
 * A list view holder for a small header. Its one text view is filled either from a `DireccionCell`
 * title or from a string, and both setters write to the same view.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.DireccionCell

class SmallHeaderVH(val view: View) : RecyclerView.ViewHolder(view) {
    fun setData(direccionCell: DireccionCell) {
        view.findViewById<TextView>(R.id.sht_title).text = direccionCell.title
    }

    fun setTitle(title: String) {
        view.findViewById<TextView>(R.id.sht_title).text = title
    }
}
