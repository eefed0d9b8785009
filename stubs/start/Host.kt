// The host's part of a run under Robolectric (the app's host), shared by the start and the tests: the stand-in
// servers on this machine, the device, the main looper run until the app's requests complete, and what the screen shows.
package stubs.start

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import stubs.gms.Device
import stubs.server.Servers
import stubs.server.State

object Host {
    /** Where the device stands: the seeded customer's home, inside every seeded store's delivery zone. */
    val lat = System.getProperty("ben.lat", "19.4212").toDouble()
    val lng = System.getProperty("ben.lng", "-99.1633").toDouble()

    /**
     * Servers start once per process (the app reads their addresses once); later boots reseed their state.
     * A token, when given, is the one an earlier session of the app stored.
     */
    fun boot(token: String? = null) {
        System.setProperty("java.vm.name", "Dalvik") // as on a device: libraries then call back on the main thread
        if (System.getProperty("ben.log") != null) ShadowLog.stream = System.out
        if (Servers.api.isEmpty()) Servers.start(Integer.getInteger("ben.httpPort", 0), Integer.getInteger("ben.socketPort", 0)) else State.load()
        val app = RuntimeEnvironment.getApplication()
        Device.boot(app, lat, lng, "Calle Orizaba 101")
        app.getSharedPreferences("USER", 0).edit().apply { if (token == null) remove("TOKEN") else putString("TOKEN", token) }.commit()
    }

    /** Runs the main looper, letting the app's requests and socket events arrive, until [done] or 10 s. */
    fun runUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the app's clock runs as the real one
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Runs the main looper for [ms] of real time: what the app asked for while opening comes back. */
    fun settle(ms: Long = 1000) {
        val end = System.currentTimeMillis() + ms
        runUntil { System.currentTimeMillis() >= end }
    }

    /** Starts the activity that [from] asked for last, as Android would, once it has asked. */
    fun next(from: Activity): Activity? {
        var intent = shadowOf(from).peekNextStartedActivity()
        runUntil { shadowOf(from).peekNextStartedActivity().also { intent = it } != null }
        shadowOf(from).nextStartedActivity
        return intent?.let { Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get() }
    }

    /** The texts a person sees on the activity's screen. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        !view.isShown -> listOf()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> listOf()
    }
}
