/*
 * Serializable record whose imagenes list must itself serialize, or writing it fails.
 */
package com.soldaria.ben.models

import java.io.Serializable

data class ONegocio(val centro: Int, val id: Int, val nombre: String, val descripcion: String, val min_tiempo: Int, val max_tiempo: Int, val imagenes: List<Imagen>) : Serializable
