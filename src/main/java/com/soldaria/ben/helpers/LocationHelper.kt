/*
 * Requests device location through the fused location provider, either in the foreground to a
 * callback or in the background to a broadcast PendingIntent aimed at LocationBgService.
 * Construction creates the client, checks that GPS is on, builds the shared LocationRequest and
 * the callback, so every later call reuses that state. The host activity must forward its
 * permission results to onRequestPermissionsResult, which starts foreground updates once access is
 * granted. Foreground updates also record the newest fix in OrderLocationHelper before notifying
 * the listener.
 */
package com.soldaria.ben.helpers

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.soldaria.ben.services.LocationBgService

class LocationHelper(var activity: Activity, listener: ILocationListener) {
    private val permissionFineLocation = Manifest.permission.ACCESS_FINE_LOCATION
    private val permissionCoarseLocation = Manifest.permission.ACCESS_COARSE_LOCATION
    /**
     * Lets onRequestPermissionsResult recognise the reply to this class's own permission request.
     */
    private val REQUEST_CODE_LOCATION = 100
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var locationRequest: LocationRequest? = null
    private var callbabck: LocationCallback? = null

    init {
        fusedLocationClient = FusedLocationProviderClient(activity.applicationContext)
        isLocalizationEnabled(activity)
        initializeLocationRequest()
        callbabck = object : LocationCallback() {
            // Each result stores its last location in OrderLocationHelper.currentLocation and then
            // passes the whole result to the listener.
            override fun onLocationResult(p0: LocationResult?) {
                super.onLocationResult(p0)
                OrderLocationHelper.currentLocation = p0!!.lastLocation
                listener.locationResponse(p0)
            }
        }
    }

    /**
     * Background updates need permissions already granted; without them the call does nothing and
     * never prompts.
     */
    fun setBackgroundMode() {
        if (!validatePermissionsLocation()) {
            return
        }
        fusedLocationClient?.requestLocationUpdates(
            locationRequest,
            getPendingIntent()
        )
    }

    fun stopBackgroundMode() {
        if (!validatePermissionsLocation()) {
            return
        }
        // This works because getPendingIntent rebuilds an equal PendingIntent, with the same
        // intent, action and request code 0, so the provider matches the one registered.
        fusedLocationClient?.removeLocationUpdates(getPendingIntent())
    }

    private fun getPendingIntent(): PendingIntent? {
        val intent = Intent(activity, LocationBgService::class.java)
        intent.action = LocationBgService.ACTION_PROCESS_UPDATE
        // FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and replaces its extras
        // rather than creating a second one.
        return PendingIntent.getBroadcast(
            activity,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun initializeLocationRequest() {
        locationRequest = LocationRequest()

        // The values are milliseconds: updates are wanted about every 50 seconds but are accepted
        // as often as every 5 seconds.
        locationRequest?.interval = (50000)
        locationRequest?.fastestInterval = (5000)
        locationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

    }

    /**
     * Both fine and coarse permission must be granted; either one missing counts as not permitted.
     */
    fun validatePermissionsLocation(): Boolean {
        val fineLocationPermissionGranted = ActivityCompat.checkSelfPermission(
            activity.applicationContext,
            permissionFineLocation
        ) == PackageManager.PERMISSION_GRANTED
        val coarseLocationPermissionGranted = ActivityCompat.checkSelfPermission(
            activity.applicationContext,
            permissionCoarseLocation
        ) == PackageManager.PERMISSION_GRANTED
        return fineLocationPermissionGranted && coarseLocationPermissionGranted
    }

    private fun requestPermissions() {
        // The rationale toast is shown only when the system says the user has denied before, and
        // the request is made either way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                permissionFineLocation
            )
        ) {
            Toast.makeText(
                activity.applicationContext,
                "Es necesario que nos otorgues permiso para obtener tu ubicación",
                Toast.LENGTH_SHORT
            ).show()
        }
        permissionRequest()
    }

    private fun permissionRequest() {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(permissionFineLocation, permissionCoarseLocation),
            REQUEST_CODE_LOCATION
        )
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_LOCATION) {
            // Only the first result is checked, which is the fine location permission because
            // permissionRequest lists it first.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation()

            } else {
                Toast.makeText(
                    activity.applicationContext,
                    "No diste permiso de tener acceso a tu ubicación",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    fun stopUpdateLocation() {
        // This removes only foreground updates; background updates are stopped by
        // stopBackgroundMode.
        fusedLocationClient?.removeLocationUpdates(callbabck)
    }

    /**
     * This is the entry point for foreground tracking: it starts at once if permitted, otherwise
     * it asks and resumes from onRequestPermissionsResult.
     */
    fun initializeLocation() {
        if (validatePermissionsLocation()) {
            getLocation()
        } else {
            requestPermissions()
        }
    }

    @SuppressLint("MissingPermission")
    private fun getLocation() {
        if (validatePermissionsLocation()) {}
        // A null looper delivers the callback on the calling thread's looper.
        fusedLocationClient?.requestLocationUpdates(
            locationRequest,
            callbabck,
            null
        )
    }

    private fun isLocalizationEnabled(context: Context) {
        var locationManager: LocationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked, so the dialog appears whenever GPS is off, even if
        // network location is on.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder(context)
                .setTitle("No se econtró información de la ubicación")
                .setMessage("Para poder usar ben, debes encender la localización")
                .setPositiveButton("Habilitar Localizaión",
                    DialogInterface.OnClickListener { _, _ ->
                        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    })
                .setNegativeButton(android.R.string.no, null).show()

        }
    }

}
