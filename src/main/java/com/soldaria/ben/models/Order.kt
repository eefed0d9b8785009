/*
 * Holds a serializable order and decides whether to ask for a rating: it becomes rateable once the
 * status id reaches 5 or two hours pass since registration, and is asked for only while not yet
 * rated.
 */
package com.soldaria.ben.models

import java.io.Serializable
import java.util.Date

data class Order(
    val centro: Int,
    val negocio: Int,
    val id: Int,
    val clave: String,
    val cantidad_productos: Int,
    val servicio: Int,
    val total_productos: Double,
    val descuento: Double,
    val total: Double,
    val comentarios: String,
    val estado: String,
    val id_estado: Int,
    val razon_cancelacion: String,
    val o_direccion: ODireccion,
    val o_negocio: ONegocio,
    val o_repartidor: ORepartidor,
    val calificacion: Rating?,
    var calificado: Boolean,
    val registro: Date
): Serializable {
    fun clave(): String {
        return "#$clave"
    }

    fun esCalificable(): Boolean {
        // Horas transcurridas desde el registro
        val horas: Long = ((Date().time - registro.time)/1000)/60/60

        // Integer division truncates, so an order with status 3 registered 119 minutes ago gives 1
        // hour and is not yet rateable.
        return id_estado >= 5 || horas >= 2
    }

    fun debeCalificar(): Boolean {
        // calificado is mutable, so setting it after rating turns this false.
        return esCalificable() && !calificado
    }
}
