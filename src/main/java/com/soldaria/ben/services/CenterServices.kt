/*
 * A Retrofit interface of relative GET endpoints that read the status of the stores, toggle the
 * center's online flag, and toggle one store chosen by the number placed in the path.
 */
package com.soldaria.ben.services

import com.soldaria.ben.helpers.EStore
import com.soldaria.ben.helpers.StatusStores
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface CenterServices {

    @GET("in/center/get_status_stores")
    fun getStatusStores(): Call<StatusStores>

    @GET("in/center/toggle_online")
    fun toggleStatus(): Call<FlagResponse>

    @GET("in/center/toggle_store_online/{store}")
    fun toggleStatusStore(@Path("store") store: Int): Call<EStore>
}
