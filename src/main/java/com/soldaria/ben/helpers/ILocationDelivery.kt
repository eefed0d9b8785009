/*
 * Single-method callback receiving a LocationOrder paired with a clave string.
 */
package com.soldaria.ben.helpers

interface ILocationDelivery {
    fun onLocationChanged(locationOrder: LocationOrder, clave: String)
}
