/*
 * Shows the picture, full name and email of the user held by UserHelper in a profile row.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.soldaria.ben.R
import com.soldaria.ben.helpers.UserHelper

class ProfileCellVH(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * All binding happens in init, so a holder keeps the values from its creation, and with no
     * user image the view keeps its layout default.
     */
    init {
        val user = UserHelper.user
        if(user.imagen != null) Picasso.get().load(UserHelper.user.imagen!!.imagen_sm).into(view.findViewById<ImageView>(R.id.pc_image_user))
        view.findViewById<TextView>(R.id.pc_user_name).text = user.fullName()
        view.findViewById<TextView>(R.id.pc_user_email).text = user.email
    }
}
