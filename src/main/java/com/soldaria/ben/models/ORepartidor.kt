/*
 * Serializable record whose nested Imagen must also be Serializable to write.
 */
package com.soldaria.ben.models

import java.io.Serializable

data class ORepartidor(val centro: Int, val id: Int, val orden: Int, val nombre: String, val imagen: Imagen) : Serializable
