/*
 * Serializable pairing of a numeric rating with free-text comentarios.
 */
package com.soldaria.ben.models

import java.io.Serializable

data class Rating(val rating: Double, val comentarios: String): Serializable
