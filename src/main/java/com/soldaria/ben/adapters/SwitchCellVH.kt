/*
 * Binds a title and an on/off state onto the row's switch, which is looked up by id each time data
 * is set.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.Switch

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R

class SwitchCellVH(val view: View): RecyclerView.ViewHolder(view) {
    fun setData(title: String, isOn: Boolean) {
        view.findViewById<Switch>(R.id.stc_switch).text = title
        view.findViewById<Switch>(R.id.stc_switch).isChecked = isOn
    }
}
