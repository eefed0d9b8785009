/*
 * Shows the signed-in user's messages in a list that has an empty view reading "No hay mensajes"
 * registered on it. Once the view exists, it builds a MessagesAdapter from MessagesHelper's
 * current messages and then requests fresh ones through MessagesHelper's callback. Signed-out
 * users get an empty list instead. updateMessages repeats the same check and load, and on success
 * the adapter receives a copy of the new list.
 */
package com.soldaria.ben.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.soldaria.ben.R
import com.soldaria.ben.adapters.MessagesAdapter
import com.soldaria.ben.global.EmptyRecyclerView
import com.soldaria.ben.helpers.MessagesHelper
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.models.Messages
import com.soldaria.ben.utils.alert

class MessagesFragment : Fragment() {
    /**
     * Set from MessagesHelper when the fragment object is created and replaced on each successful
     * load.
     */
    private var messages: ArrayList<Messages> = MessagesHelper.getMessages()
    private lateinit var adapter: MessagesAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_messages, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // setupViews needs the view, which onCreateView has already returned by this point.
        setupViews()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupViews() {

        // Initialise new adapter
        requireView().findViewById<EmptyRecyclerView>(R.id.messages_rv).layoutManager = LinearLayoutManager(context)
        adapter = MessagesAdapter(MessagesHelper.getMessages())
        requireView().findViewById<EmptyRecyclerView>(R.id.messages_rv).adapter = adapter

        // Empty screen
        val emptyView = requireView().findViewById<View>(R.id.empty_view)
        emptyView.findViewById<TextView>(R.id.eitv_title).text = "No hay mensajes"

        // messages
        requireView().findViewById<EmptyRecyclerView>(R.id.messages_rv).setEmptyView(emptyView)

        loadMessages()
    }

    /**
     * Needs onViewCreated to have run first, because adapter is lateinit.
     */
    fun updateMessages() {
        if(UserHelper.user.isValid() == false) {
            // Passing an empty list clears any messages shown before sign-out.
            adapter.updateMessages(listOf())
            return
        }
        loadMessages()
    }

    private fun loadMessages() {
        if(UserHelper.user.isValid() == false) {
            adapter.updateMessages(listOf())
            return
        }

        // An empty or blank error means success. On error it is shown and the current list is
        // left unchanged.
        MessagesHelper.getMessages {
            messages, error ->

            if(error.trim() == "") {
                // The reply is copied into a new ArrayList, so later changes to the callback's
                // list do not reach this.messages.
                this.messages = ArrayList(messages)

                adapter.updateMessages(this.messages.toList())
            } else {
                // context is null when the fragment is detached before the reply arrives, and the
                // error is then dropped.
                context?.alert(error)
            }
        }

    }
}
