/*
 * A store's id, name and mutable availability, as returned by toggleStatusStore.
 */
package com.soldaria.ben.helpers

data class EStore(
    val id: Int,
    val nombre: String,
    var disponible: Boolean
)
