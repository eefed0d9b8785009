/*
 * Serializable promotion record with abierto and enlinea flags, an info text, a mutable imagenes
 * list and a nullable single imagen.
 */
package com.soldaria.ben.models

import java.io.Serializable

data class Promotion(
    val indice: Int,
    val id: Int,
    val difusion: Int,
    val centro: Int,
    val negocio: Int,
    val producto: Int,
    val medida: String,
    val sabor: Int,
    val nombre: String,
    val titulo: String,
    val abierto: Boolean,
    val enlinea: Boolean,
    val imagenes: MutableList<Imagen>,
    val info: String,
    val imagen: Imagen?
): Serializable
