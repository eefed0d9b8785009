/*
 * Serializable order record with business, client, address, coordinates, totals and status; only
 * id_estado can change after creation.
 */
package com.soldaria.ben.models

import android.location.Location

import java.io.Serializable
import java.util.Date

data class OrderCenter(
    val centro: Int,
    val negocio: Int,
    val id: Int,
    val nombre_negocio: String,
    val clave: String,
    val orden_dia: Int,
    val cliente: Int,
    val nombre_cliente: String,
    val imagen: Imagen?,
    val telefono: String,
    val direccion: String,
    val nombre_comun: String,
    val detalle: String,
    val descripcion: String,
    val latitud: Double,
    val longitud: Double,
    val cantidad_productos: Int,
    val servicio: Int,
    val total_productos: Double,
    val total: Double,
    val comentarios: String,
    val estado: String,
    var id_estado: Int,
    val registro: Date
) : Serializable {

    /**
     * Prefixes the code with a hash sign, so a clave of "A12" yields "#A12".
     */
    fun clave(): String {
        return "#$clave"
    }

    /**
     * Each call builds a new Location with the provider "gps" from latitud and longitud.
     */
    fun location(): Location {
        val location = Location("gps")
        location.latitude = latitud
        location.longitude = longitud
        return location
    }
}
