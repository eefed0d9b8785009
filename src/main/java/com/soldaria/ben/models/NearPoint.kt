/*
 * Serializable point record; as a plain class, it compares by reference.
 */
package com.soldaria.ben.models

import java.io.Serializable

class NearPoint(val centro: Int, val id: Int, val nombre: String, val radio: Double, val extra: Double, val min_compra: Double) : Serializable
