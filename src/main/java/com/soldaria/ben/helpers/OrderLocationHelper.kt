/*
 * Chooses and holds the delivery address for the current order in shared singleton state, next to
 * the device location it is measured against. getNearAddress picks the nearest saved address
 * within 80 meters of currentLocation. If none is found, it reverse-geocodes that location and
 * appends the result to the user's addresses. The delegate is told whenever an address is set, and
 * delegateNext tells it when no address with a positive id exists. currentLocation must be
 * assigned before any method that reads it runs.
 */
package com.soldaria.ben.helpers

import android.app.Activity
import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng
import com.soldaria.ben.models.Direccion

object OrderLocationHelper {

    var delegate: OrderLocationDelegate? = null

    var location: LocationHelper? = null

    var currentAddress: Direccion? = null

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var currentLocation: Location

    fun getNearAddress(context: Context, callback: (Boolean) -> Unit) {
        // Saved addresses closer than 80 meters to the current location
        val direcciones = UserHelper.user.direcciones.filter {
            it.location().distanceTo(currentLocation) < 80
        }
        // Sorting ascending puts the nearest first, so entries at 30 m and 70 m yield the 30 m
        // one; an empty list gives null.
        currentAddress = direcciones.sortedBy { it.location().distanceTo(currentLocation) }.firstOrNull()
        if (currentAddress != null && UserHelper.user.direcciones.size != 0) {
            delegateNewAddressSet(currentAddress)
            callback(true)
        } else {
            addCurrentAddress(context) {
                callback(it)
            }
        }
    }

    private fun addCurrentAddress(context: Context,  call: (Boolean) -> Unit){
        AddressHelper.getAddress(context, LatLng(currentLocation.latitude, currentLocation.longitude)) {
            if (it != null) {
                // Replace any address with id 0 by the freshly resolved one
                UserHelper.user.direcciones = UserHelper.user.direcciones.filter { it.id != 0 }
                // filter returns a read-only List, so it is copied into an ArrayList before
                // appending.
                val direcciones = ArrayList(UserHelper.user.direcciones)
                it.nombre = "Ubicación actual"
                direcciones.add(it)
                UserHelper.user.direcciones = direcciones
                currentAddress = it
                delegateNewAddressSet(currentAddress)
                call(true)
            } else {
                call(false)
            }
        }
    }

    fun updateCurrentAddress(context: Context, description: String, callback: () -> Unit) {
        // When geocoding returns null, callback is never invoked.
        AddressHelper.getAddress(context, LatLng(currentLocation.latitude, currentLocation.longitude)) {
            if (it != null) {
                UserHelper.user.direcciones = UserHelper.user.direcciones.filter { it.id != 0 }
                val direcciones = ArrayList(UserHelper.user.direcciones)
                it.nombre = "Ubicación actual"
                it.descripcion = description
                direcciones.add(it)
                UserHelper.user.direcciones = direcciones
                currentAddress = it
                callback()
            }
        }
    }

    fun setNewAddress(address: Direccion) {
        currentAddress = address
        StoresHelper.getNearStores(address.location())
        delegateNewAddressSet(address)
    }

    fun getDistanceFromOrderLocation(activity: Activity, callback: (Float) -> Unit) {
        // The first location result stops updates and reports the distance in meters to
        // currentAddress; a null currentAddress throws at the non-null assertion.
        location = LocationHelper(activity, object : ILocationListener{
            override fun locationResponse(locationResult: LocationResult) {
                location?.stopUpdateLocation()
                val locationOnResponse = locationResult.lastLocation
                val distance = locationOnResponse.distanceTo(currentAddress!!.location())
                callback(distance)
            }
        })
        location?.initializeLocation()
    }

    /**
     * Nothing is sent when either the delegate or the address is null.
     */
    private fun delegateNewAddressSet(address: Direccion?) {
        delegate?.let {
            address?.let { address ->
                it.newAddressSet(address)
            }
        }
    }

    private fun delegateNoAddressSet() {
        delegate?.let {
            it.noAddressSet()
        }
    }

    fun delegateNext() {

        // Only positive ids count, so a user whose only address has id 0 still triggers
        // noAddressSet.
        if (currentAddress != null && UserHelper.user.direcciones.filter { it.id > 0 }.size != 0)
            return

        delegateNoAddressSet()
    }

}
