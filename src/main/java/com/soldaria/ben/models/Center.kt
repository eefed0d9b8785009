/*
 * Serializable, read-only record of a center's id, nombre, tipo and enlinea flag.
 */
package com.soldaria.ben.models

import java.io.Serializable

class Center(val id: Int, val nombre: String, val tipo: Int, val enlinea: Boolean): Serializable {



}
