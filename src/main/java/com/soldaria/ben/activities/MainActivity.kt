/*
 * Acts as the launch screen: it animates the background, checks the stored token and then takes
 * the user either to login or, once nearby stores are loaded, to MainBen. A short token skips the
 * server, while a longer one is sent to getCurrentUser and the reply decides the path. Both paths
 * pass through initData, which registers this activity with StoresHelper before asking
 * LocationHelper for a fix. That fix goes through OrderLocationHelper.getNearAddress, then
 * StoresHelper.getNearStores, and onStoresFetched leaves for MainBen. UserHelper.user,
 * OrderLocationHelper.currentLocation and the ServiceBuilder token are shared state written along
 * the way, and every failure shows a dialog whose button retries the step that failed.
 */
package com.soldaria.ben.activities

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationResult
import com.soldaria.ben.R
import com.soldaria.ben.helpers.AppValue
import com.soldaria.ben.helpers.ILocationListener
import com.soldaria.ben.helpers.LocationHelper
import com.soldaria.ben.helpers.OrderLocationHelper
import com.soldaria.ben.helpers.StoresDelegate
import com.soldaria.ben.helpers.StoresHelper
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.models.HomeData
import com.soldaria.ben.models.StoresData
import com.soldaria.ben.models.Usuario
import com.soldaria.ben.services.ServiceBuilder
import com.soldaria.ben.services.UserLogin
import com.soldaria.ben.services.UserService
import com.soldaria.ben.utils.alert
import com.soldaria.ben.utils.getUserString
import com.soldaria.ben.utils.setUserString
import com.soldaria.ben.utils.showMessage
import kotlinx.android.synthetic.main.activity_main.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements StoresDelegate so StoresHelper can report store loading results back to this screen
 * through the overrides at the end of the class.
 */
class MainActivity : AppCompatActivity(), StoresDelegate {

    /**
     * Kept in a field so the location callback can stop updates and permission results can be
     * forwarded; cleared before leaving the screen.
     */
    var location: LocationHelper? = null
    /**
     * Holds the notification extra read in onCreate and forwards it unchanged to MainBen, null
     * included.
     */
    private var typeFromNotification: String? = ""


    private val TAG = "MIMAINACTIVITY"

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        animateColors()
        validateUser()
        validateKeyNotification()

    }


    /**
     * Runs two chained fades of 1000 ms each: benPrimary to secondary at once, then secondary to
     * g2 posted at 1200 ms, so there is a 200 ms hold on secondary between them.
     */
    private fun animateColors() {
        var colorFrom = container.context.let { c ->
            ContextCompat.getColor(
                    c,
                    R.color.benPrimary
            )
        }

        var colorTo = container.context.let { c -> ContextCompat.getColor(c, R.color.secondary) }

        var colorDrawables = arrayOf<ColorDrawable?>(ColorDrawable(colorFrom),ColorDrawable(colorTo))
        var td = TransitionDrawable(colorDrawables)
        container.background = td
        td.startTransition(1000)

        // Second step of the background animation, after the first transition
        Handler().postDelayed({
            colorFrom = container.context.let { c -> ContextCompat.getColor(c, R.color.secondary) }
            colorTo = container.context.let { c -> ContextCompat.getColor(c, R.color.g2) }

            colorDrawables = arrayOf<ColorDrawable?>(ColorDrawable(colorFrom),ColorDrawable(colorTo))
            td = TransitionDrawable(colorDrawables)
            container.background = td
            td.startTransition(1000)

        }, 1200)
    }

    private fun validateKeyNotification(){
        val stringExtra = intent.getStringExtra("NOTI_KEY_TYPE")
        typeFromNotification = stringExtra
        if (stringExtra != null) {
            Log.d(TAG, stringExtra)
        }
    }


    /**
     * A stored token shorter than 5 characters after trimming counts as a guest: an empty Usuario
     * is set and stores load without asking the server. No stored token at all reads as "" (the
     * default of getUserString), so it takes the guest path too.
     */
    private fun validateUser(){
        val token = getUserString(AppValue.TOKEN)
        if (token != null) {
            if (token.trim().length < 5) {
                UserHelper.user = Usuario()
                initData()
            } else {
                // The token is handed to ServiceBuilder before validateUserAccount builds the
                // service and issues getCurrentUser.
                ServiceBuilder.setToken(token)
                validateUserAccount()
            }
        }
    }


    private fun goLogin() {
        val intent = Intent(this, LoginAction::class.java)
        startActivity(intent)
        location = null
        // Unregistering before finish keeps store callbacks from reaching this activity once it
        // has left.
        StoresHelper.removeListener(this)
        finish()
    }


    private fun goMain() {
        val intent = Intent(this, MainBen::class.java)
        intent.putExtra("NOTI_KEY_TYPE", typeFromNotification)
        startActivity(intent)
        location = null
        StoresHelper.removeListener(this)
        finish()
    }

    private fun validateUserAccount() {

        val request = ServiceBuilder.buildService(UserService::class.java)

        val call = request.getCurrentUser()

        call.enqueue(object : Callback<UserLogin> {

            override fun onResponse(call: Call<UserLogin>, response: Response<UserLogin>) {

                if (response.isSuccessful) {
                    // The body is forced non-null, so a successful response with an empty body
                    // throws here instead of reaching the branches below.
                    val userResponse = response.body()!!
                    val error = userResponse.error
                    val user = userResponse.user
                    val token = userResponse.token

                    // Branch order matters: an error message wins even when a user is also
                    // present, a user alone continues, and a reply with neither goes to login.
                    when {
                        error != null -> {
                            showMessage(error)
                            goLogin()
                        }
                        user != null -> {
                            UserHelper.user = user
                            initData()
                            // A token returned with the user replaces the current one both in
                            // ServiceBuilder and in storage, after initData has already started.
                            if (token != null) {
                                Log.d("START", "New Token: $token")
                                ServiceBuilder.setToken(token)
                                setUserString(AppValue.TOKEN, token)
                            }
                        }
                        else -> goLogin()
                    }
                } else {
                    // A non-success status and a network failure both offer the same retry, which
                    // repeats the whole validation request.
                    alert("Error al validar usuario, asegurate de tener acceso a interntet y vuleve a intentar", "Reintentar") {
                        validateUserAccount()
                    }
                }

            }



            override fun onFailure(call: Call<UserLogin>, t: Throwable) {
                alert("Error al validar usuario, asegurate de tener acceso a interntet y vuleve a intentar", "Reintentar") {
                    validateUserAccount()
                }

            }

        })

    }

    private fun initData() {
        // The listener is registered before location is requested so that the later store results
        // can reach this delegate.
        StoresHelper.addListener(this)
        getLocation()
    }

    private fun getLocation() {

        location = LocationHelper(this, object : ILocationListener {
            override fun locationResponse(locationResult: LocationResult) {
                // Only the first result is used: updates stop right away, and stores load only
                // when that result carries a location.
                OrderLocationHelper.currentLocation = locationResult.lastLocation

                location?.stopUpdateLocation()
                if (locationResult.lastLocation != null) {
                    loadStores(locationResult.lastLocation)
                }
            }
        })

        location?.initializeLocation()

    }

    private fun loadStores(location: Location) {
        OrderLocationHelper.currentLocation = location
        // The callback flag reports whether a nearby address was resolved; on failure the retry
        // starts again from getLocation.
        OrderLocationHelper.getNearAddress(this) {
            if (it) {
                // Prefer the location of the resolved nearby address when there is one
                var nearLocation = location
                OrderLocationHelper.currentAddress?.let {
                    nearLocation = it.location()
                }
                StoresHelper.getNearStores(nearLocation)
            } else {
                alert("No hemos podido obtener tu ubicación actual", "Reintentar") {
                    getLocation()
                }
            }
        }
    }

    /**
     * A store fetch error retries from location lookup, not just the store request.
     */
    override fun onErrorFetchingStores(msg: String) {
        alert(msg, "Reintentar") {
            getLocation()
        }
    }

    override fun onStoresFetched(storesData: StoresData) {
        // Navigation is posted 50 ms later instead of being started inside the delegate callback.
        val handler = Handler()
        handler.postDelayed({
            goMain()
        }, 50)
    }

    /**
     * Fetching progress and home data are not used on this screen.
     */
    override fun onFetchingStores(isFetching: Boolean) {}

    override fun onHomeFetched(homeData: HomeData) {}


    /**
     * Permission results go only to LocationHelper, with the request code and grant results, so it
     * can continue the location request.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        location?.onRequestPermissionsResult(requestCode, grantResults)
    }

}
