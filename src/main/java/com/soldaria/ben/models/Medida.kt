/*
 * Serializable size/price option for one flavor. getSelectProductAtIndex shows medida as the radio
 * title and precio as currency.
 */
package com.soldaria.ben.models

import java.io.Serializable

data class Medida(
    val centro: Int,
    val negocio: Int,
    val producto: Int,
    val sabor: Int,
    val id: Int,
    val medida: String,
    val combinable: Boolean,
    val precio: Double,
    val max_piezas: Int,
    val imagen: Imagen?
) : Serializable
