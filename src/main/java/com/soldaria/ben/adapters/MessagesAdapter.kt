/*
 * Feeds a list of messages to a RecyclerView through MessageHV cells and wires up each cell's
 * taps. Tapping a cell whose type is an EStoreID marks the message as seen through MessagesHelper,
 * then opens the matching store screen. The cell's action button opens a popup menu, whose delete
 * entry hides the message through MessagesHelper and drops it from the local list. updateMessages
 * and hideMessage replace the list reference instead of editing it; only the seen flag is changed
 * on existing items.
 */
package com.soldaria.ben.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.activities.StoreProducts
import com.soldaria.ben.helpers.MessagesHelper
import com.soldaria.ben.helpers.StoresHelper
import com.soldaria.ben.models.EStoreID
import com.soldaria.ben.models.Messages
import com.soldaria.ben.utils.alert
import com.soldaria.ben.utils.showWithIcons


class MessagesAdapter(var messages: List<Messages>): RecyclerView.Adapter<MessageHV>() {

    /**
     * Swaps in a whole new list and redraws every row, since no diff is computed.
     */
    fun updateMessages(messages: List<Messages>) {
        this.messages = messages
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHV {
        val inflater = LayoutInflater.from(parent.context)
        val cell = inflater.inflate(R.layout.message_cell, parent, false)
        return MessageHV(cell)
    }

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: MessageHV, position: Int) {
        holder.setData(messages[position])
        // Clears the previous listener before attaching a new one. The lambda captures position at
        // bind time, so it depends on rows being rebound after a removal.
        holder.view.setOnClickListener(null)
        holder.view.setOnClickListener {
            (messages[position].type as? EStoreID)?.let { ids ->
                setMessageOpened(position)
                openStore(holder.view.context,ids)
            }
        }


        holder.view.findViewById<ImageButton>(R.id.mc_btn_action).setOnClickListener(null)
        holder.view.findViewById<ImageButton>(R.id.mc_btn_action).setOnClickListener {
            showDeleteOption(holder.view.context, holder.view.findViewById(R.id.mc_btn_action), position)
        }
    }

    private fun showDeleteOption(context: Context, view: View, position: Int) {
        val menu = PopupMenu(context, view)
        // Returns true only for the delete entry, which marks the click as handled; any other item
        // is reported as unhandled.
        menu.setOnMenuItemClickListener { item->
            when(item.itemId){
                R.id.menu_delete -> {
                    hideMessage(position)
                    return@setOnMenuItemClickListener true
                }
                else -> return@setOnMenuItemClickListener false
            }
        }
        menu.inflate(R.menu.delete_menu)
        menu.showWithIcons()
    }

    private fun hideMessage(position: Int) {
        val message = messages[position]
        MessagesHelper.hideMessage(message)
        // Filters by id instead of by index and builds a new list, so the old list object is left
        // untouched.
        messages = messages.filterNot { it.id == message.id }.toMutableList()
        notifyItemRemoved(position)
        // Rebinds the rows from the removed position onward so their click lambdas capture updated
        // positions. The count is the new list size, which covers every remaining row.
        notifyItemRangeChanged(position, messages.count())
    }

    private fun setMessageOpened(position: Int) {
        val message = messages[position]
        // An already-seen message returns early, so the helper is not called again while the flag
        // stays true.
        if (message.visto) return

        MessagesHelper.messageOpened(message)
        // Marks the first entry that shares the tapped message's id as seen, then refreshes the
        // tapped row.
        for (item in messages) {
            if (message.id == item.id){
                item.visto = true
                break
            }
        }
        notifyItemChanged(position)
    }

    private fun openStore(context: Context, ids: EStoreID) {
        // Looks up the store by the center and store ids carried in the message. A null result
        // shows an alert, and no screen opens.
        val store = StoresHelper.getStoreByIDS(ids.center, ids.store)
        if (store == null) {
            context.alert("Por el momento, este negocio no está disponible")
            return
        }
        val storeIntent = Intent(context, StoreProducts::class.java)
        storeIntent.putExtra("STORE_KEY", store)
        context.startActivity(storeIntent)
    }
}
