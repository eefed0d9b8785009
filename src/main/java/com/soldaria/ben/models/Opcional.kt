/*
 * Serializable group of Opcion choices under one named product optional, with obligatorio and max
 * values.
 */
package com.soldaria.ben.models

import java.io.Serializable

data class Opcional(
        val centro: Int,
        val negocio: Int,
        val producto: Int,
        val id: Int,
        val nombre: String,
        val obligatorio: Boolean,
        val max: Int,
        val opciones: List<Opcion>
): Serializable
