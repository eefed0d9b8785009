/*
 * Holds a latitude and longitude pair and converts it to a Maps LatLng.
 */
package com.soldaria.ben.helpers

import com.google.android.gms.maps.model.LatLng

data class LocationOrder (val latitud: Double, val longitud: Double){
    fun latlng(): LatLng {
        return LatLng(latitud, longitud)
    }
}
