// Plays Android's part for the app under Robolectric: what the system and Google Play services do on a
// device. Permissions granted, GPS on, gallery and camera apps, the content providers Android starts with the
// process (Firebase, Picasso, androidx.startup), geocoder data, position fixes, and push messages and tokens delivered to the app's service.
package stubs.gms

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.provider.FirebaseInitProvider
import com.soldaria.ben.R
import com.soldaria.ben.services.MyFirebaseMessagingService
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object Device {

    /** Call before launching MainActivity: the device stands at (lat, lng), on the given street. */
    fun boot(app: Application, lat: Double, lng: Double, street: String) {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        // The gallery and camera apps the app asks for a picture (their results are handed back by the host)
        listOf(Intent(Intent.ACTION_PICK).setType("image/*"), Intent(MediaStore.ACTION_IMAGE_CAPTURE)).forEach {
            shadowOf(app.packageManager).addResolveInfoForIntent(it, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = "com.android.gallery3d"; name = "Picker" }
            })
        }
        ShadowFusedLocationProviderClient.reset()
        MemoryMap.shown.clear()
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
        startup(app)
        ShadowPlacesGeocoder.places.clear()
        ShadowPlacesGeocoder.addPlace(lat, lng, street)
        moveTo(lat, lng)
    }

    /**
     * androidx.startup's provider, as in a new process: Robolectric keeps a library's static state from one run of the
     * app to the next, so what it and the process lifecycle hold (which components ran, how many screens are started)
     * starts over first.
     */
    private fun startup(app: Application) {
        AppInitializer::class.java.getDeclaredMethod("setDelegate", AppInitializer::class.java).apply { isAccessible = true }.invoke(null, null)
        mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true).forEach { (field, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(field).apply { isAccessible = true }.set(ProcessLifecycleOwner.get(), value)
        }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    /** A GPS fix at (lat, lng): it reaches every location request of the app. */
    fun moveTo(lat: Double, lng: Double) {
        shadowOf(locationManager()).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            accuracy = 5f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A push message from the app's sender, its data carrying title, body and type. */
    fun push(title: String, body: String, type: String) {
        val app = RuntimeEnvironment.getApplication()
        val message = RemoteMessage(Bundle().apply {
            putString("from", app.getString(R.string.gcm_defaultSenderId))
            putString("google.message_id", "0:${System.currentTimeMillis()}")
            putString("title", title)
            putString("body", body)
            putString("type", type)
        })
        toService { it.onMessageReceived(message) }
    }

    /** A new push token for this device, handed to the app's service; returns it. */
    fun newToken(): String = ShadowFirebaseInstanceId.refresh().also { token -> toService { it.onNewToken(token) } }

    /** The messaging service is started for one delivery and stopped after it, as on a device. */
    private fun toService(deliver: (MyFirebaseMessagingService) -> Unit) {
        val controller = Robolectric.buildService(MyFirebaseMessagingService::class.java).create()
        deliver(controller.get())
        controller.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun locationManager() =
        RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
}
