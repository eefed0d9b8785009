/*
 * Serializable address record whose stored coordinates convert to a Google Maps LatLng.
 */
package com.soldaria.ben.models

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

data class ODireccion(val centro: Int, val negocio: Int, val orden: Int, val latitud: Double, val longitud: Double, val nombre: String, val calle: String, val ciudad: String, val colonia: String, val estado: String, val cp: String, val pais: String, val direccion: String) : Serializable {
    /**
     * Builds a new LatLng on each call; LatLng clamps latitude to ±90 and wraps longitude.
     */
    fun latlng(): LatLng {
        return LatLng(latitud, longitud)
    }
}
