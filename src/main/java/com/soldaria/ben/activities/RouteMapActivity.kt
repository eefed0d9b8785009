/*
 * Shows one order's courier and delivery point on a Google map and keeps the courier marker moving
 * as the socket pushes new positions. Once the map fragment hands back the map, onMapReady asks
 * for a single device location fix and calls initData. initData places the courier marker from the
 * intent coordinates, subscribes to SocketHelper for this order's clave, then finds the order to
 * add the destination marker and the courier photo. Each matching socket update animates the
 * courier marker and refits the camera around both markers. The socket subscription is removed in
 * onBackPressed and onDestroy.
 */
package com.soldaria.ben.activities

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.util.Log
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.squareup.picasso.Picasso
import com.soldaria.ben.R
import com.soldaria.ben.global.PicassoMarker
import com.soldaria.ben.helpers.ILocationDelivery
import com.soldaria.ben.helpers.ILocationListener
import com.soldaria.ben.helpers.LocationHelper
import com.soldaria.ben.helpers.LocationOrder
import com.soldaria.ben.helpers.OrderLocationHelper
import com.soldaria.ben.helpers.OrdersHelper
import com.soldaria.ben.helpers.SocketHelper
import com.soldaria.ben.models.Order
import com.soldaria.ben.utils.alert
import com.soldaria.ben.utils.toPx
import jp.wasabeef.picasso.transformations.CropCircleTransformation

class RouteMapActivity : AppCompatActivity(), OnMapReadyCallback, ILocationDelivery {

    /**
     * Order key read from the intent in initData; onLocationChanged uses it to ignore updates that
     * belong to other orders.
     */
    private var clave = ""
    private lateinit var mMap: GoogleMap
    private var location: LocationHelper? = null
    /**
     * Counts order lookups in getOrder, which shows an alert instead of looking again once the
     * count is above 5.
     */
    private var tries = 0
    private var toMarker: Marker? = null
    private var fromMarker: Marker? = null
    // Picasso holds its targets weakly, so the screen keeps the courier photo's target alive.
    private var markerPicasso: PicassoMarker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_map)
        initMap()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Unregisters from socket updates when leaving with back; onDestroy does for any other way out.
        SocketHelper.lDelegate.remove(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        SocketHelper.lDelegate.remove(this)
    }

    private fun initMap() {
        val mapFragment = supportFragmentManager.findFragmentById(R.id.arm_map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // The first fix is stored in OrderLocationHelper, further updates are stopped, and the
        // my-location layer is turned on, so this screen uses only one device fix.
        location = LocationHelper(this, object : ILocationListener {
            override fun locationResponse(locationResult: LocationResult) {
                OrderLocationHelper.currentLocation = locationResult.lastLocation
                location?.stopUpdateLocation()
                mMap.isMyLocationEnabled = true
            }
        })
        location?.initializeLocation()
        initData()
    }

    private fun initData() {
        // CLAVE_KEY must be present, because the !! throws otherwise. Missing LAT_KEY or LON_KEY
        // fall back to 0.0, which puts the courier marker at 0,0 until a socket update moves it.
        clave = intent.getStringExtra("CLAVE_KEY")!!
        val lat = intent.getDoubleExtra("LAT_KEY", 0.0)
        val lon = intent.getDoubleExtra("LON_KEY", 0.0)
        fromMarker = mMap.addMarker(
            MarkerOptions().position(
                LatLng(lat, lon)
            ).icon(
                bitmapDescriptorFromVector(
                    this,
                    R.drawable.ic_motorcycle_black_24dp
                )
            ).snippet("Ruta del repartidor").title("Repartidor")
        )

        // Registers this screen as a location listener, then asks the socket for updates tagged
        // with this order's clave.
        SocketHelper.addLocationListener(this)
        SocketHelper.listenToDelivery(clave)
        getOrder()
        // Does nothing until the destination marker exists, because selectMarkers returns early
        // when either marker is null.
        selectMarkers()
    }

    private fun getOrder() {
        if (tries > 5) {
            alert("No hemos encontrado información sobre esta orden")
            return
        }

        val order = OrdersHelper.getOrderByClave(clave)
        // A missing order triggers a reload of the orders, and the reload's callback calls
        // getOrder again. This repeats until the order is found or the retry limit is passed.
        when (order == null) {
            // Reload the orders and look again until the retry limit is reached
            true -> OrdersHelper.getOrders(false) { _, _ ->
                this.getOrder()
            }
            else -> setOrderData(order)
        }
        tries++
    }

    private fun setOrderData(orden: Order) {
        // The destination marker is created only once, so calling this again does not stack
        // duplicate markers.
        if (toMarker == null) {
            toMarker =
                mMap.addMarker(MarkerOptions().position(orden.o_direccion.latlng()).title("Lugar de Entrega"))
        }
        // Requires fromMarker to be set and the order to have an o_repartidor, because both use
        // !!. The new target replaces the one held in the field.
        markerPicasso = PicassoMarker(fromMarker!!)
        // 54 dp is converted to pixels, so the photo is resized to a square, center-cropped and
        // cut to a circle before replacing the marker icon.
        val size = 54.toPx()
        Picasso.get().load(orden.o_repartidor!!.imagen.imagen_md)
            .placeholder(R.drawable.ic_motorcycle_black_24dp)
            .resize(size, size)
            .transform(CropCircleTransformation()).centerCrop().into(markerPicasso!!)
        selectMarkers()
    }

    override fun onLocationChanged(locationOrder: LocationOrder, clave: String) {
        runOnUiThread {
            // Marker and camera calls run on the main thread. Updates for any other clave are
            // dropped here.
            if (clave != this.clave) return@runOnUiThread
            Log.d("DELIVERYHELPER", locationOrder.latlng().toString())
            when (fromMarker == null) {
                true -> {
                    fromMarker = mMap.addMarker(
                        MarkerOptions().position(
                            locationOrder.latlng()
                        ).icon(
                            bitmapDescriptorFromVector(
                                this,
                                R.drawable.ic_motorcycle_black_24dp
                            )
                        ).snippet("Ruta del repartidor").title("Repartidor")
                    )
                }
                else -> changePositionSmoothly(fromMarker, locationOrder.latlng())
            }
            selectMarkers()
        }
    }

    /**
     * Moves the camera so both markers fit the full screen size. The padding is 16% of the screen
     * width, so a 1080 px wide screen gets 172 px.
     */
    private fun selectMarkers() {
        if (toMarker == null || fromMarker == null) return
        val latLngBuilder = LatLngBounds.Builder()
        latLngBuilder.include(toMarker?.position)
        latLngBuilder.include(fromMarker?.position)

        val bounds = latLngBuilder.build()

        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        val paddingMap = (width * 0.16).toInt() //space around gmap inside border in pixels

        val cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, paddingMap)

        mMap.moveCamera(cu)
    }

    /**
     * Animates a ValueAnimator from 0 to 100 over 1500 ms. On each frame the marker moves by the
     * step since the last frame divided by 100, multiplied by the total delta captured at the
     * start. The steps add up to 100%, so the marker ends on the target. For example, values 0,
     * 30, 100 move it 30% and then 70%.
     */
    private fun changePositionSmoothly(
        myMarker: Marker?,
        newLatLng: LatLng
    ) {
        if (myMarker == null) return
        val valueAnimator = ValueAnimator.ofFloat(0f, 100f)
        var previousStep = 0f
        val deltaLatitude = newLatLng.latitude - myMarker.position.latitude
        val deltaLongitude = newLatLng.longitude - myMarker.position.longitude
        valueAnimator.duration = 1500
        valueAnimator.addUpdateListener { updatedAnimation ->
            val deltaStep = updatedAnimation.animatedValue as Float - previousStep
            previousStep = updatedAnimation.animatedValue as Float
            myMarker.position = LatLng(
                myMarker.position.latitude + deltaLatitude * deltaStep.toDouble() * 1 / 100,
                myMarker.position.longitude + deltaLongitude * deltaStep.toDouble() * 1 / 100
            )
        }
        valueAnimator.start()
    }

    /**
     * Draws the vector drawable at its intrinsic size onto an ARGB_8888 bitmap, because a marker
     * icon needs a bitmap descriptor.
     */
    private fun bitmapDescriptorFromVector(context: Context, @DrawableRes vectorResId: Int): BitmapDescriptor {
        return ContextCompat.getDrawable(context, vectorResId)!!.run {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            val bitmap =
                Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
            draw(Canvas(bitmap))
            BitmapDescriptorFactory.fromBitmap(bitmap)
        }
    }
}
