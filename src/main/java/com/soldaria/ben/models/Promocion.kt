/*
 * Serializable promotion record tied to a centro, negocio, producto, sabor and medida, with tipo,
 * menos_precio and descuento values.
 */
package com.soldaria.ben.models

import java.io.Serializable

data class Promocion(
    val id: Int,
    val centro: Int,
    val negocio: Int,
    val producto: Int,
    val sabor: Int,
    val medida: String,
    val nombre: String,
    val titulo: String,
    val tipo: Int,
    val tipo_tiempo: Int,
    val menos_precio: Double,
    val descuento: Int
): Serializable
