/*
 * Fills one flavor row: the checkbox shows the flavor name and the price text shows currency only
 * for prices above zero.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.Flavor
import com.soldaria.ben.utils.asCurrency

class FlavorsVH(val view: View) : RecyclerView.ViewHolder(view) {

    fun initData(flavor: Flavor) {
        view.findViewById<CheckBox>(R.id.fc_check).text = flavor.flavor
        if (flavor.price > 0) {
            view.findViewById<TextView>(R.id.fc_price).text = flavor.price.asCurrency()
        } else {
            view.findViewById<TextView>(R.id.fc_price).text = ""
        }
    }

}
