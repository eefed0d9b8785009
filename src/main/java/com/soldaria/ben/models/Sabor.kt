/*
 * Serializable data class with four integer ids, two texts and a list of Medida; serializing it
 * also needs each Medida to be serializable.
 */
package com.soldaria.ben.models

import java.io.Serializable

data class Sabor(
    val centro: Int,
    val negocio: Int,
    val producto: Int,
    val id: Int,
    val sabor: String,
    val descripcion: String,
    val medidas: List<Medida>
): Serializable
