package com.soldaria.ben.helpers

import com.soldaria.ben.models.Messages
import com.soldaria.ben.services.MessagesService
import com.soldaria.ben.services.ServiceBuilder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the last fetched messages. Opening or hiding a message tells the server without waiting
 * for its reply and updates the held list at once.
 */
object MessagesHelper {
    private val service = ServiceBuilder.buildService(MessagesService::class.java)
    private var messages = ArrayList<Messages>()

    private val noReply = object : Callback<Void> {
        override fun onFailure(call: Call<Void>, t: Throwable) {}
        override fun onResponse(call: Call<Void>, response: Response<Void>) {}
    }

    fun getMessages(): ArrayList<Messages> = messages

    /**
     * On success the held list is replaced and the callback gets it with "". Otherwise it gets the
     * held list with an error text.
     */
    fun getMessages(callback: (List<Messages>, String) -> Unit) {
        service.getMessages().enqueue(object : Callback<List<Messages>> {
            override fun onFailure(call: Call<List<Messages>>, t: Throwable) {
                callback(messages, "Error al cargar mensajes, asegúrate de tener acceso a internet y vuelve a intentar.")
            }

            override fun onResponse(call: Call<List<Messages>>, response: Response<List<Messages>>) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    messages = ArrayList(body)
                    callback(messages, "")
                } else {
                    callback(messages, "Error al cargar mensajes")
                }
            }
        })
    }

    fun messageOpened(message: Messages) {
        service.messageSeen(message.id).enqueue(noReply)
        messages.find { it.id == message.id }?.visto = true
    }

    fun hideMessage(message: Messages) {
        service.messageHidden(message.id).enqueue(noReply)
        messages.removeAll { it.id == message.id }
    }
}
