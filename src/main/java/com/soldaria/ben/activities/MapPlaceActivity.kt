/*
 * Lets the user pick a point on a map and passes it on to SavePlaceActivity as a Direccion.
 * onCreate reads any address handed in and asks for the map. When the map is ready, a
 * LocationHelper reports one fix, stores it in OrderLocationHelper.currentLocation and centres the
 * camera on the address or, if there is none, on that fix. Pressing save either moves the existing
 * address to the camera target or reverse-geocodes the target. It then starts SavePlaceActivity
 * and closes this screen.
 */
package com.soldaria.ben.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.soldaria.ben.R
import com.soldaria.ben.helpers.AddressHelper
import com.soldaria.ben.helpers.ILocationListener
import com.soldaria.ben.helpers.LocationHelper
import com.soldaria.ben.helpers.OrderLocationHelper
import com.soldaria.ben.models.Direccion
import com.soldaria.ben.utils.alert
import com.soldaria.ben.utils.asLocation

class MapPlaceActivity : AppCompatActivity(), OnMapReadyCallback {

    private lateinit var mMap: GoogleMap

    /**
     * Created only in onMapReady, so it is null until the map exists; onRequestPermissionsResult
     * uses a safe call for that reason.
     */
    var location: LocationHelper? = null

    private var direccion: Direccion? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_place)
        // Read at once, so a save before the first location fix still keeps the address's name and id.
        direccion = intent.getSerializableExtra("ADDRESS_KEY") as? Direccion
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map_point) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // The save button is wired only once mMap is set, because openSaveAddress reads the camera
        // position.
        setTargets()
        location = LocationHelper(this, object : ILocationListener {
            override fun locationResponse(locationResult: LocationResult) {
                OrderLocationHelper.currentLocation = locationResult.lastLocation
                setData()
                // Updates stop after the first result, so the camera is centred once and is not
                // pulled back while the user drags the map.
                location?.stopUpdateLocation()
            }
        })
        location?.initializeLocation()
    }

    private fun setupMap() {
        // Reached only through setData from the location callback, after location has been
        // assigned.
        if (location!!.validatePermissionsLocation()) {
            if (direccion != null) {
                val latlng = direccion!!.latlng()
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16f))
            } else {
                val latLng = LatLng(OrderLocationHelper.currentLocation.latitude, OrderLocationHelper.currentLocation.longitude)
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
            }
            // The blue-dot layer is turned on only inside the permission check.
            mMap.isMyLocationEnabled = true
        } else {
            alert("Es necesario tener acceso a tu ubicación actual")
        }
    }

    private fun setData() {
        direccion = intent.getSerializableExtra("ADDRESS_KEY") as? Direccion
        setupMap()
    }

    private fun setTargets(){
        findViewById<Button>(R.id.amp_save_point).setOnClickListener {
            openSaveAddress()
        }
    }

    private fun openSaveAddress(){
        if(direccion != null){
            val target = mMap.cameraPosition.target.asLocation()
            // Within 250 m the stored address is kept with the new coordinates; farther away it is geocoded again
            if(target.distanceTo(direccion!!.location()) < 250){
                direccion!!.latitud = mMap.cameraPosition.target.latitude
                direccion!!.longitud = mMap.cameraPosition.target.longitude
                goSaveAddress(direccion!!)
                return
            } else {
                // The pin is far from the stored point, for example 300 m away, so a new address
                // is geocoded but keeps the user's name and id.
                getAddress(direccion!!.nombre, direccion!!.id)
                return
            }
        } else {
            // With no address passed in, the defaults of getAddress supply the name and id.
            getAddress()
        }
    }

    private fun getAddress(nombre: String = "", id: Int = 0){
        AddressHelper.getAddress(this, mMap.cameraPosition.target){
            // A null geocoding result does nothing, so the user stays on the map.
            if (it != null) {
                it.nombre = nombre
                it.id = id
                goSaveAddress(it)
            }
        }
    }
    private fun goSaveAddress(direccion: Direccion){
        val intent = Intent(this, SavePlaceActivity::class.java)
        intent.putExtra("ADDRESS_KEY", direccion)
        startActivity(intent)
        // Finishing removes the map from the back stack, so going back from the save screen skips
        // it.
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the request code and results go to the helper; the permission names are dropped.
        location?.onRequestPermissionsResult(
            requestCode,
            grantResults
        )
    }
}
