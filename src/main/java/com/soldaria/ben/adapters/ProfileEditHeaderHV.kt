/*
 * Shows the picture in the profile edit header, choosing one of three sources.
 */
package com.soldaria.ben.adapters

import android.net.Uri
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.soldaria.ben.R
import com.soldaria.ben.helpers.UserHelper

class ProfileEditHeaderHV(val view: View): RecyclerView.ViewHolder(view)  {

    fun setData(uri:Uri?) {
        val user = UserHelper.user
        // A non-null uri is shown straight from its content and wins over the stored medium-size
        // user image. That image in turn wins over the bundled users drawable.
        if(uri != null) {
            view.findViewById<ImageView>(R.id.phc_image).setImageURI(uri)
        } else {
            if(user.imagen != null) {
                Picasso.get().load(UserHelper.user.imagen!!.imagen_md).into(view.findViewById<ImageView>(R.id.phc_image))
            } else {
                view.findViewById<ImageView>(R.id.phc_image).setImageResource(R.drawable.users)
            }
        }
    }
}
