/*
 * Posts a courier's live position for one delivery and pushes a one-time arrival notice to the
 * customer. The caller sets toLocation, user and clave, then calls emitCoo on each location
 * update; stopIt clears them. All of this is one singleton's fields, so only one trip is tracked
 * at a time.
 */
package com.soldaria.ben.helpers

import android.location.Location
import android.util.Log

import com.soldaria.ben.services.OrdersCenterService
import com.soldaria.ben.services.ServiceBuilder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object DeliveryOnWayHelper {
    var toLocation: Location? = null
    var user = ""
    var clave = ""
    /**
     * Guards the arrival push. It becomes false once a push is started for this trip, and true
     * again after stopIt or a failed send.
     */
    internal var shouldSendPush = true
    internal var TAG = "DeliveryOnWayHelper"

    /**
     * The end of a trip: shouldSendPush is reset here, so the next trip's customer is told once too.
     */
    fun stopIt() {
        toLocation = null
        user = ""
        clave = ""
        shouldSendPush = true
    }

    fun emitCoo(fromLocation: Location) {
        Log.d(TAG, "We are updating")
        // Updates are dropped until all three trip fields are set, for example after stopIt has
        // cleared them.
        if (toLocation == null || user == "" || clave == "") {
            Log.d(TAG, "No está completo")
            return
        }
        val service = ServiceBuilder.buildService(OrdersCenterService::class.java)
        // The position is posted on every complete update, whatever the distance. Its result is
        // only logged and does not affect the push below.
        service.emitLocation(clave, fromLocation.latitude, fromLocation.longitude).enqueue(object :
            Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                Log.d(
                    TAG,
                    "Error en EMICO " + t.localizedMessage
                )
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    Log.d(TAG, "Emitimos RUTA " + response.message())
                } else {
                    Log.d(
                        TAG,
                        "Error en EMICO " + response.message()
                    )
                }
            }

        })
        // Notify the customer once when the courier is within 100 m of the destination
        if (fromLocation.distanceTo(toLocation!!) < 100 && shouldSendPush) {
            // Cleared before the request goes out, so updates arriving while it is in flight
            // cannot trigger a second push. distanceTo is in metres, so 80 m passes and 120 m does
            // not.
            shouldSendPush = false
            Log.d(TAG, "User $user")
            service.sendPush(
                user,
                "El repartidor está llegando al punto de entrega",
                "delivery_near", ""
            ).enqueue(object :
                Callback<Void> {
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    // Re-arming on failure lets the next update within 100 m retry the push.
                    shouldSendPush = true
                    Log.d(
                        TAG,
                        "Error al enviar push" + t.localizedMessage
                    )
                }

                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    if (response.isSuccessful) {
                        Log.d(
                            TAG,
                            "Enviamos push " + response.message()
                        )
                    } else {
                        shouldSendPush = true
                        Log.d(
                            TAG,
                            "Error al enviar push" + response.message()
                        )
                    }
                }

            })
        }
    }
}
