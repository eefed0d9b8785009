/*
 * Serializable line record with ids, an ingrediente_extra label, cantidad, precio and total.
 */
package com.soldaria.ben.models

import java.io.Serializable

data class IEDetalle(val id: Int, val id_ie: Int, val producto: Int, val ingrediente_extra: String, val cantidad: Int, val precio: Double, val total: Double) : Serializable {
}
