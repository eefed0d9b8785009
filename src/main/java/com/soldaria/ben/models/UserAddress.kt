/*
 * Holds an optional list of Direccion entries and an optional message, and is Serializable.
 */
package com.soldaria.ben.models

import java.io.Serializable

data class UserAddress(val direcciones: List<Direccion>?, val message: String?): Serializable
