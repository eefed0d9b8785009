/*
 * Holds a row view and writes a given string into its text view, which is found by id on every
 * call.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R

class TextCenterCellVH(val view: View): RecyclerView.ViewHolder(view) {
    fun setText(text: String) {
        view.findViewById<TextView>(R.id.tcc_text).text = text
    }
}
