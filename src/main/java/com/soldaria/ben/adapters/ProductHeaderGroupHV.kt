/*
 * Binds the header row of a product option group: the group title in upper case, plus a label that
 * says whether choosing from the group is obligatory or optional.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.SelectProductHeader

class ProductHeaderGroupHV(val view: View) : RecyclerView.ViewHolder(view) {

    fun setData(data:SelectProductHeader) {
        view.findViewById<TextView>(R.id.pmhg_title).text = data.title.toUpperCase()
        if(data.obligatory) {
            view.findViewById<TextView>(R.id.pmhg_obligatory).text = "Obligatorio"
        } else {
            view.findViewById<TextView>(R.id.pmhg_obligatory).text = "Opcional"
        }
    }
}
