/*
 * Reverse-geocodes one coordinate into a Direccion and reports it through the callback on the
 * calling thread, passing null when the lookup fails.
 */
package com.soldaria.ben.helpers

import android.content.Context
import android.location.Geocoder

import com.google.android.gms.maps.model.LatLng
import com.soldaria.ben.models.Direccion

import java.util.Locale

object AddressHelper {
    fun getAddress(context: Context, coordinate: LatLng, callback: (Direccion?) -> Unit) {
        try {
            // Asks for at most one result. A null or empty list makes [0] throw, and the catch
            // turns that into callback(null).
            val address =
                Geocoder(context, Locale.getDefault()).getFromLocation(
                    coordinate.latitude,
                    coordinate.longitude,
                    1
                ).orEmpty()[0]
            println(address)
            // Missing address parts become empty strings, and getAddressLine(0) supplies the whole
            // first formatted line. The remaining constructor arguments are 0 or empty.
            val zipCode = address.postalCode ?: ""
            val street = address.thoroughfare ?: ""
            val city = address.locality ?: ""
            val state = address.adminArea ?: ""
            val country = address.countryName ?: ""
            val number = address.getAddressLine(0) ?: ""
            val direccion =
                Direccion(0,coordinate.latitude,coordinate.longitude, "", street, city, "", state, zipCode, country, number, "", "", "")
            callback(direccion)
        } catch (e: Exception) {
            callback(null)

        }
    }
}
