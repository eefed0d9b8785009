/*
 * Lists saved addresses for picking and managing. Tapping a row makes it the current order address
 * through OrderLocationHelper and then calls finishAffinity. The more icon opens a popup that
 * edits the address in MapPlaceActivity or deletes it through UserHelper, after which the list is
 * reloaded from UserHelper.getAddress(). The popup only opens for nonzero ids outside silent mode,
 * the same condition PlaceVH uses to show the icon.
 */
package com.soldaria.ben.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.activities.MapPlaceActivity
import com.soldaria.ben.helpers.OrderLocationHelper
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.models.Direccion
import com.soldaria.ben.utils.alert
import com.soldaria.ben.utils.showWithIcons


class PlacesAdapter(
    var places: List<Direccion>,
    var isSilent: Boolean = false): RecyclerView.Adapter<PlaceVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.place_cell, parent, false)
        return PlaceVH(view)
    }

    override fun getItemCount(): Int {
        return places.count()
    }

    fun deleteAddress(position: Int, direccion: Direccion, activity: Activity) {
        // The address currently in use cannot be deleted
        if(direccion.id == OrderLocationHelper.currentAddress!!.id) {
            return activity.alert("Esta dirección está siendo usada actualmente y no puede ser eliminada.")
        }
        UserHelper.deleteAddress(direccion.id) { _, err ->
            if (err != null) {
                activity.alert(err)
            } else {
                // The list is replaced with UserHelper's copy rather than edited here, so that
                // copy must already lack the deleted entry for the removal animation to match.
                places = UserHelper.getAddress()
                notifyItemRemoved(position)
                // Rebinds the rows from the removed position onward, because their click lambdas
                // captured positions that are now shifted.
                notifyItemRangeChanged(position, this.places.size)
            }
        }
    }

    override fun onBindViewHolder(holder: PlaceVH, position: Int) {
        holder.initData(places[position], isSilent)
        holder.view.findViewById<ImageView>(R.id.pc_action_more).setOnClickListener {
            // Checks the same condition that PlaceVH uses to hide the icon, so the menu stays
            // closed for id 0 or silent mode.
            if((places[position].id != 0) && !isSilent) {
                val popup = PopupMenu(holder.view.context, it)
                popup.setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.menu_delete -> {
                            val direccion = places[position]
                            deleteAddress(position, direccion, holder.view.context as Activity)
                            return@setOnMenuItemClickListener true
                        }
                        R.id.menu_edit -> {
                            val intent = Intent(holder.view.context, MapPlaceActivity::class.java)
                            intent.putExtra("ADDRESS_KEY", places[position])
                            (holder.view.context as Activity).startActivity(intent)
                            return@setOnMenuItemClickListener true
                        }
                        else -> false
                    }
                }
                popup.inflate(R.menu.edit_delete_menu)
                popup.showWithIcons()
            }
        }
        holder.view.setOnClickListener {
            // finishAffinity closes this activity and those below it in the same task.
            OrderLocationHelper.setNewAddress(places[position])
            (holder.view.context as Activity).finishAffinity()
        }
    }
}
