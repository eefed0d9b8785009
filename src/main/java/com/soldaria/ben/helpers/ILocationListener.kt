/*
 * Single-method callback that receives a Play services LocationResult.
 */
package com.soldaria.ben.helpers

import com.google.android.gms.location.LocationResult

interface ILocationListener {
    fun locationResponse(locationResult: LocationResult)
}
