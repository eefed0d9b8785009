/*
 * A list view holder for a store row: a tap opens `StoreProducts` with the tapped `Store` passed
 * as an intent extra.
 */
package com.soldaria.ben.adapters

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.activities.StoreProducts
import com.soldaria.ben.models.Store


class StoreHolderView(val view: View) : RecyclerView.ViewHolder(view) {

    fun setStore(store: Store){
        view.setOnClickListener {
            val intent = Intent(view.context, StoreProducts::class.java)
            // `putExtra` with an object only compiles for `Serializable` or `Parcelable` types, so
            // `Store` must be one of them.
            intent.putExtra(STORE_KEY, store)
            // With `FLAG_ACTIVITY_CLEAR_TOP`, an existing `StoreProducts` in the task is brought
            // forward and the activities above it are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            view.context.startActivity(intent)
        }
    }

    companion object{
        const val STORE_KEY = "STORE_KEY"
    }
}
