/*
 * ViewHolder for a check row: setData puts a SelectProductCheck's title on the CheckBox label and
 * its detail in the TextView beside it.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.SelectProductCheck

class CheckCellHV(
    val view: View
) : RecyclerView.ViewHolder(view) {
    fun setData(data : SelectProductCheck) {
        (view.findViewById(R.id.chdc_check) as CheckBox).text = data.title
        (view.findViewById(R.id.chdc_detail) as TextView).text = data.detail
    }
}
