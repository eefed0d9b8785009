/*
 * A list view holder that puts a section header into its text view, always in upper case.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R

class SimpleHeader(val view: View) : RecyclerView.ViewHolder(view) {
    fun setData(data: String) {
        view.findViewById<TextView>(R.id.sh_header).text = data.toUpperCase()
    }
}
