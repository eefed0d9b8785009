/*
 * Serializable line for one chosen option, holding its names, cantidad, precio and total as
 * received.
 */
package com.soldaria.ben.models

import java.io.Serializable

data class OpcionesDetalle(
        val id: Int,
        val id_opcional: Int,
        val producto: Int,
        val opcional: String,
        val opcion: String,
        val cantidad: Int,
        val precio: Double,
        val total: Double
): Serializable
