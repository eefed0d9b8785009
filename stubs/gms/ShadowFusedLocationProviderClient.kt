// Stand-in for the fused location provider of Google Play services (FusedLocationProviderClient 17.0.0),
// which under Robolectric never delivers a fix: requests go to the platform LocationManager's GPS provider,
// so the fixes the host gives it reach the app's callbacks and PendingIntents as LocationResults.
package stubs.gms

import android.app.PendingIntent
import android.content.Intent
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(FusedLocationProviderClient::class)
class ShadowFusedLocationProviderClient {

    @Implementation
    fun requestLocationUpdates(request: LocationRequest?, callback: LocationCallback, looper: Looper?): Task<Void> =
        register(callback, looper ?: Looper.myLooper()!!) { callback.onLocationResult(it) }

    /** Each fix is sent with the LocationResult in the extra that LocationResult.extractResult reads. */
    @Implementation
    fun requestLocationUpdates(request: LocationRequest?, intent: PendingIntent): Task<Void> =
        register(intent, Looper.getMainLooper()) {
            intent.send(RuntimeEnvironment.getApplication(), 0, Intent().putExtra(EXTRA_RESULT, it))
        }

    @Implementation
    fun removeLocationUpdates(callback: LocationCallback): Task<Void> = unregister(callback)

    @Implementation
    fun removeLocationUpdates(intent: PendingIntent): Task<Void> = unregister(intent)

    companion object {
        private const val EXTRA_RESULT = "com.google.android.gms.location.EXTRA_LOCATION_RESULT"
        /** Registrations live in Play services, not in a client: the same callback or PendingIntent replaces its own. */
        private val listeners = HashMap<Any, LocationListener>()

        private fun manager() = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)

        /**
         * Every fix the GPS provider gets is delivered (the host decides when fixes come, so the request's
         * intervals are not applied); a current fix is delivered at once, as the device keeps reporting it.
         */
        private fun register(key: Any, looper: Looper, deliver: (LocationResult) -> Unit): Task<Void> {
            unregister(key)
            val listener = LocationListener { deliver(LocationResult.create(listOf(it))) }
            listeners[key] = listener
            manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, looper)
            manager().getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { fix ->
                Handler(looper).post { if (listeners[key] === listener) listener.onLocationChanged(fix) }
            }
            return Tasks.forResult(null)
        }

        private fun unregister(key: Any): Task<Void> {
            listeners.remove(key)?.let { manager().removeUpdates(it) }
            return Tasks.forResult(null)
        }

        fun reset() = listeners.clear()
    }
}
