/*
 * Receives broadcasts that carry a Play services LocationResult and passes its last location to
 * DeliveryOnWayHelper.emitCoo. It ignores intents that are null or have any action other than
 * ACTION_PROCESS_UPDATE, and sends nothing when no LocationResult can be extracted.
 */
package com.soldaria.ben.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.location.LocationResult
import com.soldaria.ben.helpers.DeliveryOnWayHelper

class LocationBgService : BroadcastReceiver() {

    companion object {
        val TAG = "LocationBgService"
        val ACTION_PROCESS_UPDATE = "com.soldaria.ben.services.UPDATE_LOCATION"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if(intent == null) return

        if(intent.action == ACTION_PROCESS_UPDATE) {
            Log.d(TAG, "Emitiendo Ruta")

            val result = LocationResult.extractResult(intent)
            if(result != null) {
                var location = result.lastLocation

                DeliveryOnWayHelper.emitCoo(location)
            }
        }
    }
}
