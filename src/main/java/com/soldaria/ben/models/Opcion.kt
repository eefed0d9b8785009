/*
 * Serializable data for one selectable option of a product, able to render its price as a
 * surcharge label.
 */
package com.soldaria.ben.models

import com.soldaria.ben.utils.asCurrency
import java.io.Serializable

data class Opcion(
        val centro: Int,
        val negocio: Int,
        val producto: Int,
        val opcion: Int,
        val id: Int,
        val nombre: String,
        val precio: Double,
        val es_porciento: Boolean
): Serializable {
    fun precioSring(): String {
        // Zero or negative prices give no label; precio 10.0 with es_porciento gives "+10.0%".
        if (this.precio > 0) {
            return if (es_porciento) "+${precio}%" else "+${precio.asCurrency()}"
        }
        return ""
    }
}
