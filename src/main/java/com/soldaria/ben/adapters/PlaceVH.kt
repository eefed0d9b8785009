/*
 * Shows one saved address row with its address text and name, and hides the more-actions icon when
 * the address has id 0 or the list is in silent mode.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.Direccion

class PlaceVH(val view: View): RecyclerView.ViewHolder(view) {
    fun initData(direccion: Direccion, isSilent: Boolean) {
        view.findViewById<TextView>(R.id.pc_place).text = direccion.direccion
        view.findViewById<TextView>(R.id.pc_place_name).text = direccion.nombre
        // Both branches set visibility, so a recycled row never keeps the previous row's state.
        if(direccion.id == 0 || isSilent) {
            view.findViewById<ImageView>(R.id.pc_action_more).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.pc_action_more).visibility = View.VISIBLE
        }
    }
}
