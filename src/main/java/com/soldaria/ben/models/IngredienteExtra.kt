/*
 * Serializable record of a named extra whose precio is read either as an amount or as a
 * percentage.
 */
package com.soldaria.ben.models

import com.soldaria.ben.utils.asCurrency
import java.io.Serializable

data class IngredienteExtra(val centro: Int, val negocio: Int, val id: Int, val nombre: String, val precio: Double, val es_porciento: Boolean): Serializable {
    /**
     * A positive precio of 10.0 gives "+10.0%" when es_porciento, otherwise "+" and its asCurrency
     * text; zero or negative gives "".
     */
    fun precioSring(): String =
        if(precio > 0) {
            if(es_porciento) "+$precio%"
            else "+${precio.asCurrency()}"
        } else  {
            ""
        }
}
