/*
 * A list view holder that shows one plain string in its text view, unchanged.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R

class SimpleTextCellVH(val view: View) : RecyclerView.ViewHolder(view) {
    fun setText(text: String) {
        view.findViewById<TextView>(R.id.stc_text).text = text
    }
}
