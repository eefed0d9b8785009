/*
 * Describes one order line and derives its prices: precio_extras adds each opciones and ie total
 * once to the unit precio, while subtotal multiplies them and precio by cantidad, then rounds.
 */
package com.soldaria.ben.models

import java.io.Serializable
import kotlin.math.roundToInt

data class ProductoDetalle(
    val id: Int,
    val producto: Int,
    val nombre: String,
    val medida: String,
    val cantidad: Int,
    val precio: Double,
    val total: Double,
    val comentarios: String,
    val opciones: List<OpcionesDetalle>,
    val ie: List<IEDetalle>
): Serializable
{
    fun precio_extras(): Double
    {
        var precio_extras = 0.0
        for(opcion in opciones)
            precio_extras += opcion.total
        for (ingrediente in ie)
            precio_extras += ingrediente.total
        return precio + precio_extras
    }

    fun subtotal(): Double{
        var subtotal = 0.0
        for(opcion in opciones)
            subtotal += cantidad * opcion.total
        for (ingrediente in ie)
            subtotal += cantidad * ingrediente.total
        // Rounds to a whole number, e.g. cantidad 2, precio 10.3 and one option total 1.0 give
        // 22.6, returned as 23.0.
        return (subtotal + cantidad * precio).roundToInt().toDouble()
    }

    fun hasInfo(): Boolean
    {
        // Whitespace-only comentarios count as empty.
        return comentarios.trim().isNotEmpty() || opciones.size > 0 || ie.size > 0
    }
}
