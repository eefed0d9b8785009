package com.soldaria.ben.helpers

import com.google.android.gms.location.LocationResult

interface ILocationListener {
    /**
     * locationResult may be null, so implementers must handle a missing result.
     */
    fun locationResponse(locationResult: LocationResult?)
}
