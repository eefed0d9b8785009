/*
 * Wraps three CenterServices calls about the business service status. Each method enqueues its
 * request and reports through a callback that takes a message and a result. Success gives an empty
 * message and a non-null result; anything else gives a Spanish error text and null. Retrofit runs
 * the request asynchronously, so the callback fires later, once per call.
 */
package com.soldaria.ben.helpers

import com.soldaria.ben.services.CenterServices
import com.soldaria.ben.services.FlagResponse
import com.soldaria.ben.services.ServiceBuilder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object CenterHelper {
    /**
     * Built once, when the object is first used, and shared by all three methods.
     */
    private val service = ServiceBuilder.buildService(CenterServices::class.java)

    fun getStatusStore(callback: (String, StatusStores?) -> Unit) {
        service.getStatusStores().enqueue(object : Callback<StatusStores> {
            override fun onFailure(call: Call<StatusStores>, t: Throwable) {
                callback("Error al cargar el estado del servicio", null)
            }

            override fun onResponse(call: Call<StatusStores>, response: Response<StatusStores>) {
                // A non-2xx status and an empty body both end in the same generic text as a
                // network failure.
                if (response.isSuccessful) {
                    val status = response.body()
                    if (status != null) {
                        callback("", status)
                    } else {
                        callback("Error al cargar el estado del servicio", null)
                    }
                } else {
                    callback("Error al cargar el estado del servicio", null)
                }
            }
        })
    }

    fun toggleStatus(callback: (String, Boolean?) -> Unit) {
        service.toggleStatus().enqueue(object : Callback<FlagResponse> {
            override fun onFailure(call: Call<FlagResponse>, t: Throwable) {
                callback("Error al cambiar estado del servicio", null)
            }

            override fun onResponse(call: Call<FlagResponse>, response: Response<FlagResponse>) {
                if (response.isSuccessful) {
                    val status = response.body()
                    if (status != null) {
                        // A successful body can still carry an error. Its text is passed on as the
                        // message and the flag is dropped, so callers must check the message
                        // before the Boolean.
                        if (status.error != null) {
                            callback(status.error, null)
                        } else {
                            callback("", status.flag)
                        }
                    } else {
                        callback("Error al cambiar estado del servicio", null)
                    }
                } else {
                    callback("Error al cambiar estado del servicio", null)
                }
            }

        })
    }

    /**
     * The store parameter is the id sent to the server, and the reply is parsed as an EStore.
     */
    fun toggleStatusStore(store: Int, callback: (String, EStore?) -> Unit) {
        service.toggleStatusStore(store).enqueue(object : Callback<EStore> {
            override fun onFailure(call: Call<EStore>, t: Throwable) {
                callback("Error al cambiar estado del servicio", null)
            }

            override fun onResponse(call: Call<EStore>, response: Response<EStore>) {
                if (response.isSuccessful) {
                    // This local store is the response body and shadows the id parameter inside
                    // onResponse.
                    val store = response.body()
                    if (store != null) {
                        callback("", store)
                    } else {
                        callback("Error al cambiar estado del servicio", null)
                    }
                } else {
                    callback("Error al cambiar estado del servicio", null)
                }
            }

        })
    }
}
