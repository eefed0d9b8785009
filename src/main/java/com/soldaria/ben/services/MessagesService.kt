/*
 * A Retrofit interface that fetches the list of Messages and reports, by message id, that a
 * message was opened or hidden; those two calls expect no response body (Void).
 */
package com.soldaria.ben.services

import com.soldaria.ben.models.Messages
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface MessagesService {

    @GET("in/noti/notifications")
    fun getMessages(): Call<List<Messages>>

    @GET("in/noti/notification_opened/{id}")
    fun messageSeen(@Path("id") message_id: Int):
            Call<Void>

    @GET("in/noti/hide_notification/{id}")
    fun messageHidden(@Path("id") message_id: Int):
            Call<Void>

}
