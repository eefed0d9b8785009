/*
 * Binds one message to a card cell. The text and the relative time are always filled in. The card
 * background color and the icon are then chosen by the message's kind.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.MessageType
import com.soldaria.ben.models.Messages

class MessageHV(val view: View): RecyclerView.ViewHolder(view) {

    /**
     * Looks up each child view by id on every call. It writes straight into the holder's views, so
     * it can be called again whenever the holder is rebound.
     */
    fun setData(message: Messages){
        view.findViewById<TextView>(R.id.mc_message).text = message.mensaje
        view.findViewById<TextView>(R.id.mc_time).text = message.relativeTime

        // Each of the three listed kinds sets both the card color and the icon. Any other kind
        // changes neither, so both keep whatever they already show.
        when(message.tipo){
            MessageType.AVISO -> {
                view.findViewById<CardView>(R.id.mc_card).setCardBackgroundColor(
                    ContextCompat.getColor(view.context, R.color.bgGreen))

                view.findViewById<ImageView>(R.id.mc_image).setImageResource(R.drawable.ic_alarm_on_black_24dp)
            }

            MessageType.PROMOCION -> {
                view.findViewById<CardView>(R.id.mc_card).setCardBackgroundColor(
                    ContextCompat.getColor(view.context, R.color.benPrimary))

                view.findViewById<ImageView>(R.id.mc_image).setImageResource(R.drawable.ic_new_release)
            }

            MessageType.BONO -> {
                view.findViewById<CardView>(R.id.mc_card).setCardBackgroundColor(
                    ContextCompat.getColor(view.context, R.color.bgRed))

                view.findViewById<ImageView>(R.id.mc_image).setImageResource(R.drawable.ic_notifications_black_24dp)
            }

            else -> {}
        }
    }
}
