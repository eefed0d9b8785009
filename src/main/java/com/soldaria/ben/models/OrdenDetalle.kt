/*
 * Serializable order detail holding totals, status, comments, a ProductoDetalle list and an
 * ODireccion; clave() builds a display key.
 */
package com.soldaria.ben.models

import java.io.Serializable

data class OrdenDetalle (
        val centro: Int,
        val negocio: Int,
        val id: Int,
        val clave: String,
        val cantidad_productos: Int,
        val servicio: Double,
        val total_productos: Double,
        val descuento: Double,
        val total: Double,
        val comentarios: String,
        val estado: String,
        val id_estado: Int,
        val productos: List<ProductoDetalle>,
        val direccion: ODireccion
): Serializable {
        /**
         * Prefixes the stored key with a hash: clave "A12" returns "#A12", and the field itself
         * stays unchanged.
         */
        fun clave(): String {
                return "#$clave"
        }
}
