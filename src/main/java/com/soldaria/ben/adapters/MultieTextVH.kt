/*
 * Fills an editable text cell with an address cell's current value and its hint.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.DireccionCell
import com.soldaria.ben.utils.toEditable

class MultieTextVH(val view: View): RecyclerView.ViewHolder(view){

    fun setData(direccionCell: DireccionCell){
        // The value is converted to an Editable because EditText's text property is typed as one.
        view.findViewById<EditText>(R.id.mtc_text).text = direccionCell.value.toEditable()
        view.findViewById<EditText>(R.id.mtc_text).hint = direccionCell.hint
    }
}
