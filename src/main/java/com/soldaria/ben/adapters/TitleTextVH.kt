/*
 * Fills an editable address row from a DireccionCell: the value becomes the edit field's text
 * through toEditable, the title goes to the label and the hint to the edit field.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.DireccionCell
import com.soldaria.ben.utils.toEditable

class TitleTextVH(val view: View): RecyclerView.ViewHolder(view) {
    fun setData(direccionCell: DireccionCell) {
        view.findViewById<EditText>(R.id.ttc_text_value).text = direccionCell.value.toEditable()
        view.findViewById<TextView>(R.id.ttc_title).text = direccionCell.title
        view.findViewById<EditText>(R.id.ttc_text_value).hint = direccionCell.hint
    }
}
