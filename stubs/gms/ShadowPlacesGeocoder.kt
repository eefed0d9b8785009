// Stand-in for the platform geocoding service behind android.location.Geocoder (Robolectric's answers
// nothing): it knows the places the host gives it and answers a point with the nearest ones.
package stubs.gms

import android.location.Address
import android.location.Geocoder
import android.location.Location
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

@Implements(Geocoder::class)
class ShadowPlacesGeocoder {

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        places.sortedBy { distance(it, latitude, longitude) }.take(maxResults)

    companion object {
        val places = mutableListOf<Address>()

        /** A place on the street, its first address line being the street. */
        fun addPlace(latitude: Double, longitude: Double, street: String) {
            places.add(Address(Locale.getDefault()).apply {
                this.latitude = latitude
                this.longitude = longitude
                thoroughfare = street
                setAddressLine(0, street)
            })
        }

        private fun distance(a: Address, latitude: Double, longitude: Double): Float =
            FloatArray(1).also { Location.distanceBetween(a.latitude, a.longitude, latitude, longitude, it) }[0]
    }
}
