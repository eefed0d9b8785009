// Stand-in for the Google Maps renderer of Google Play services (play-services-maps 17.0.0), which under
// Robolectric never makes a map: SupportMapFragment.getMapAsync hands out a real GoogleMap over an in-memory
// map (camera, markers, my-location layer) and sets up CameraUpdateFactory and BitmapDescriptorFactory.
// Nothing is drawn.
package stubs.gms

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zze
import com.google.android.gms.internal.maps.zzt
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.tan

@Implements(SupportMapFragment::class)
class ShadowSupportMapFragment {
    private var map: GoogleMap? = null

    /** Like the renderer, the map comes on the main thread once it is ready, one map per fragment. */
    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        MemoryMap.initFactories()
        val googleMap = map ?: GoogleMap(MemoryMap().also { MemoryMap.shown.add(it) }.delegate).also { map = it }
        Handler(Looper.getMainLooper()).post { callback.onMapReady(googleMap) }
    }
}

/** A marker as the renderer would draw it. */
class MapMarker(var position: LatLng, val title: String?, val snippet: String?, var icon: Any?) {
    /** zzt is the marker interface: zzg sets the icon, zzj(other) and zzj() are equals and hashCode. */
    val delegate: zzt by lazy {
        proxy { method, args ->
            when (method.name) {
                "getPosition" -> position
                "setPosition" -> { position = args[0] as LatLng }
                "zzg" -> { icon = (args[0] as IObjectWrapper?)?.let { ObjectWrapper.unwrap<Any>(it) } }
                "zzj" -> if (args.isEmpty()) hashCode() else args[0] === delegate
                else -> unsupported(method)
            }
        }
    }
}

class MemoryMap {
    var camera = CameraPosition(LatLng(0.0, 0.0), 0f, 0f, 0f)
    var myLocationEnabled = false
    val markers = mutableListOf<MapMarker>()

    val delegate: IGoogleMapDelegate = proxy { method, args ->
        when (method.name) {
            "getCameraPosition" -> camera
            "moveCamera" -> { camera = unwrap<(CameraPosition) -> CameraPosition>(args[0])(camera) }
            "isMyLocationEnabled" -> myLocationEnabled
            "setMyLocationEnabled" -> { myLocationEnabled = args[0] as Boolean }
            "addMarker" -> (args[0] as MarkerOptions).let { o ->
                MapMarker(o.position, o.title, o.snippet, o.icon?.zzb()?.let { ObjectWrapper.unwrap<Any>(it) })
                    .also { markers.add(it) }.delegate
            }
            else -> unsupported(method)
        }
    }

    companion object {
        /** The maps handed out, newest last: what the renderer would show. */
        val shown = mutableListOf<MemoryMap>()
        private const val MAX_ZOOM = 21f

        fun initFactories() {
            CameraUpdateFactory.zza(proxy<ICameraUpdateFactoryDelegate> { method, args ->
                when (method.name) {
                    "newLatLngZoom" -> update { it.target(args[0] as LatLng).zoom(args[1] as Float) }
                    "newLatLngBoundsWithSize" -> (args[0] as LatLngBounds).let { b ->
                        val padding = 2 * args[3] as Int
                        update { it.target(b.center).zoom(fitZoom(b, args[1] as Int - padding, args[2] as Int - padding)) }
                    }
                    else -> unsupported(method)
                }
            })
            BitmapDescriptorFactory.zza(proxy<zze> { method, args ->
                if (args.singleOrNull() is Bitmap) ObjectWrapper.wrap(args[0]) else unsupported(method)
            })
        }

        private fun update(change: (CameraPosition.Builder) -> CameraPosition.Builder): IObjectWrapper =
            ObjectWrapper.wrap { camera: CameraPosition -> change(CameraPosition.builder(camera)).build() }

        /** The largest zoom (256 px world at zoom 0, Web Mercator) at which the bounds fit in width x height. */
        private fun fitZoom(b: LatLngBounds, width: Int, height: Int): Float {
            fun y(lat: Double) = ln(tan(PI / 4 + Math.toRadians(lat) / 2))
            val lngSpan = ((b.northeast.longitude - b.southwest.longitude + 360) % 360) / 360
            val latSpan = (y(b.northeast.latitude) - y(b.southwest.latitude)) / (2 * PI)
            return min(MAX_ZOOM.toDouble(), min(log2(width / 256.0 / lngSpan), log2(height / 256.0 / latSpan))).toFloat()
        }
    }
}

private fun <T> unwrap(wrapper: Any?): T = ObjectWrapper.unwrap<T>(wrapper as IObjectWrapper)

private fun unsupported(method: Method): Nothing =
    throw UnsupportedOperationException("${method.declaringClass.simpleName}.${method.name}: not in the map stand-in")

/** Implements a Play services interface by method name; Object's own methods go by identity. */
private inline fun <reified T> proxy(crossinline handle: (Method, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { self, method, args ->
        val a = args ?: emptyArray()
        when (method.name) {
            "equals" -> self === a[0]
            "hashCode" -> System.identityHashCode(self)
            "toString" -> T::class.java.simpleName + "@" + System.identityHashCode(self)
            else -> handle(method, a).takeUnless { it == Unit }
        }
    } as T
