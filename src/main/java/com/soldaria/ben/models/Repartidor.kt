/*
 * Serializable value of an id, a nombre and an Imagen; every field is read-only.
 */
package com.soldaria.ben.models

import java.io.Serializable

data class Repartidor(
    val id: Int,
    val nombre: String,
    val imagen: Imagen
): Serializable
