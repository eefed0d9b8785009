/*
 * Binds one row holding up to two category cards, left and right, each filled from the matching
 * HomeCategories field. A present category shows its name, loads its medium image with Picasso and
 * opens StoresActivity with the category id under ID_STORE_TYPE. A null category hides its card.
 * The two halves follow the same steps independently.
 */
package com.soldaria.ben.adapters

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.soldaria.ben.R
import com.soldaria.ben.activities.StoresActivity
import com.soldaria.ben.fragments.HomeCategories

class HomeCategoryView(val view: View) : RecyclerView.ViewHolder(view) {

    fun setData(categories: HomeCategories) {
        // INVISIBLE, unlike GONE, keeps the card's space so the other card stays in place; the
        // listener is removed so a hidden card cannot open a store from an earlier binding.
        if (categories.leftCategory == null) {
            view.findViewById<CardView>(R.id.left_card).visibility = View.INVISIBLE
            view.findViewById<CardView>(R.id.left_card).setOnClickListener(null)
        } else {
            // Visibility is restored because a recycled holder may have been hidden for a null
            // category before.
            view.findViewById<CardView>(R.id.left_card).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.left_category_name).text = categories.leftCategory!!.nombre
            Picasso.get()
                .load(categories.leftCategory!!.imagen.imagen_md)
                .into(view.findViewById<ImageView>(R.id.left_image))
            view.findViewById<CardView>(R.id.left_card).setOnClickListener {
                view.context.startActivity(Intent(view.context, StoresActivity::class.java)
                    .putExtra("ID_STORE_TYPE", categories.leftCategory!!.id))
            }
        }

        if (categories.rightCategory == null) {
            view.findViewById<CardView>(R.id.right_card).visibility = View.INVISIBLE
            view.findViewById<CardView>(R.id.right_card).setOnClickListener(null)
        } else {
            view.findViewById<CardView>(R.id.right_card).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.right_category_name).text = categories.rightCategory!!.nombre
            Picasso.get()
                .load(categories.rightCategory!!.imagen.imagen_md)
                .into(view.findViewById<ImageView>(R.id.right_image))
            view.findViewById<CardView>(R.id.right_card).setOnClickListener {
                view.context.startActivity(Intent(view.context, StoresActivity::class.java)
                    .putExtra("ID_STORE_TYPE", categories.rightCategory!!.id))
            }
        }
    }

}
