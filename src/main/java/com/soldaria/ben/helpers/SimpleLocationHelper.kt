/*
 * Starts and stops periodic location updates, which are delivered as a broadcast PendingIntent
 * aimed at LocationBgService with action ACTION_PROCESS_UPDATE. setBackgroundMode checks
 * permissions, builds the request, creates a client and registers. stopBackgroundMode removes
 * updates through the same stored client. Removal only matches the registration because
 * getPendingIntent rebuilds an equivalent intent each time, with the same target, action and
 * request code 0. Stopping does nothing if no client was ever created.
 */
package com.soldaria.ben.helpers

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.soldaria.ben.services.LocationBgService

object SimpleLocationHelper {
    private const val permissionFineLocation = Manifest.permission.ACCESS_FINE_LOCATION
    private const val permissionCoarseLocation = Manifest.permission.ACCESS_COARSE_LOCATION
    private var locationRequest: LocationRequest? = null
    /**
     * Shared state that stays null until setBackgroundMode passes the permission check, so
     * stopping before starting skips removal.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null

    fun setBackgroundMode(context: Context) {
        if (!validatePermissionsLocation(context)) return
        initializeLocationRequest()

        fusedLocationClient = FusedLocationProviderClient(context.applicationContext)
        fusedLocationClient!!.requestLocationUpdates(locationRequest, getPendingIntent(context))
    }

    fun stopBackgroundMode(context: Context) {
        if (!validatePermissionsLocation(context)) return
        fusedLocationClient?.removeLocationUpdates(getPendingIntent(context))
    }

    private fun getPendingIntent(context: Context): PendingIntent? {
        val intent = Intent(context, LocationBgService::class.java)
        intent.action = LocationBgService.ACTION_PROCESS_UPDATE
        // FLAG_UPDATE_CURRENT reuses any matching PendingIntent, so start and stop refer to one
        // registration.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun validatePermissionsLocation(context: Context): Boolean {
        val fineLocationPermissionState = ActivityCompat.checkSelfPermission(
            context.applicationContext,
            permissionFineLocation
        )
        val coarseLocationPermissionState = ActivityCompat.checkSelfPermission(
            context.applicationContext,
            permissionCoarseLocation
        )
        // Both permissions must be granted; otherwise both public methods return without doing
        // anything.
        return fineLocationPermissionState == PackageManager.PERMISSION_GRANTED &&
                coarseLocationPermissionState == PackageManager.PERMISSION_GRANTED
    }

    private fun initializeLocationRequest() {
        locationRequest = LocationRequest()
        locationRequest?.let {
            // Values are in milliseconds: updates are wanted every 15 s and accepted as often as
            // every 5 s.
            it.interval = 15000
            it.fastestInterval = 5000
            it.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }
}
