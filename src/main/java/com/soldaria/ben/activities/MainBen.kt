/*
 * Main screen with a bottom navigation bar that swaps five tab fragments into one container,
 * creating each one the first time it is needed and keeping it in a field. The activity registers
 * itself with the shared order-location, stores, socket and user helpers, and passes their
 * callbacks on to the cached fragments, the action bar title, dialogs or other activities. A
 * notification type carried in the intent extras is read once, removed, and mapped either to a tab
 * or to another activity. Listeners are added in onCreate, onNewIntent and onResume, and removed
 * in onDestroy.
 */
package com.soldaria.ben.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.soldaria.ben.R
import com.soldaria.ben.fragments.AccountFragment
import com.soldaria.ben.fragments.HomeFragment
import com.soldaria.ben.fragments.MessagesFragment
import com.soldaria.ben.fragments.OrdersFragment
import com.soldaria.ben.fragments.StoresFragment
import com.soldaria.ben.helpers.ILocationDelivery
import com.soldaria.ben.helpers.IUsuario
import com.soldaria.ben.helpers.LocationOrder
import com.soldaria.ben.helpers.NotificationsHelper
import com.soldaria.ben.helpers.OrderLocationDelegate
import com.soldaria.ben.helpers.OrderLocationHelper
import com.soldaria.ben.helpers.OrdersHelper
import com.soldaria.ben.helpers.SocketHelper
import com.soldaria.ben.helpers.StoresDelegate
import com.soldaria.ben.helpers.StoresHelper
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.modals.INewAddressModal
import com.soldaria.ben.modals.NewAddressModal
import com.soldaria.ben.models.Direccion
import com.soldaria.ben.models.HomeData
import com.soldaria.ben.models.StoresData
import com.soldaria.ben.services.NotificationTypes
import com.soldaria.ben.utils.alert
import com.soldaria.ben.utils.showErrorAlert
import com.soldaria.ben.utils.showInfoAlert
import com.soldaria.ben.utils.showLoading

class MainBen : AppCompatActivity(), OrderLocationDelegate, StoresDelegate, INewAddressModal,
    ILocationDelivery,
    IUsuario {

    /**
     * Cached tab fragments, null until setFragment first builds them. Helper callbacks use safe
     * calls, so an update that arrives before its tab has been opened is dropped.
     */
    var home: HomeFragment? = null
    var stores: StoresFragment? = null
    var orders: OrdersFragment? = null
    var messages: MessagesFragment? = null
    var account: AccountFragment? = null

    /**
     * Reassigned each time a stores fetch starts, so only the most recent dialog can be dismissed
     * through this field.
     */
    private var loading : AlertDialog? = null

    var bottomNavigationView: BottomNavigationView? = null
    /**
     * Returning true accepts the tap so the item shows as selected; unknown ids return false and
     * leave the selection as it was. Home and Stores pass an empty title, which makes setTitle
     * show the address name.
     */
    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    setTitle()
                    setFragment(FragmentType.HOME)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_stores -> {
                    setTitle()
                    setFragment(FragmentType.STORES)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_orders -> {
                    setTitle("Órdenes en espera")
                    setFragment(FragmentType.ORDERS)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_messages -> {
                    setTitle("Mensajes")
                    setFragment(FragmentType.MESSAGES)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_account -> {
                    setTitle("Cuenta")
                    setFragment(FragmentType.ACCOUNT)
                    return@OnNavigationItemSelectedListener true
                }
            }
            false
        }

    /**
     * Selects a tab by its position in the menu (0 to 4) and marks that item as checked, so the
     * bar matches the fragment. Any other index falls through to Home. For example, 2 checks item
     * 2, sets the title "Órdenes en espera" and shows the orders fragment.
     */
    private fun setPageByIndex(index: Int) {

        when (index) {
            1 -> {
                bottomNavigationView?.menu?.getItem(1)?.isChecked = true
                setTitle()
                setFragment(FragmentType.STORES)
            }
            2 -> {
                bottomNavigationView?.menu?.getItem(2)?.isChecked = true
                setTitle("Órdenes en espera")
                setFragment(FragmentType.ORDERS)
            }
            3 -> {
                bottomNavigationView?.menu?.getItem(3)?.isChecked = true
                setTitle("Mensajes")
                setFragment(FragmentType.MESSAGES)
            }
            4 -> {
                bottomNavigationView?.menu?.getItem(4)?.isChecked = true
                setTitle("Cuenta")
                setFragment(FragmentType.ACCOUNT)
            }
            else -> {
                bottomNavigationView?.menu?.getItem(0)?.isChecked = true
                setFragment(FragmentType.HOME)
                setTitle()
            }
        }
    }

    enum class FragmentType { HOME, STORES, ORDERS, MESSAGES, ACCOUNT }


    /**
     * Lets only one delivery alert run at a time. onLocationChanged ignores events while this is
     * true.
     */
    var isShowingDeliveryMessage = false

    /**
     * Replaces the stored intent first, so that checkForNotification reads the extras of the new
     * intent and not those of the one that started the activity.
     */
    override fun onNewIntent(intent: Intent?) {
        this.intent = intent
        checkForNotification()
        SocketHelper.addLocationListener(this)

        intent?.removeExtra("NOTI_KEY_TYPE")
        super.onNewIntent(intent)
    }

    /**
     * Registers again on every resume because onLocationChanged removes this activity from
     * SocketHelper.lDelegate after it opens the route map. UserHelper.delegate holds a single
     * value, so this also takes it back from anything that set it in the meantime.
     */
    override fun onResume() {
        super.onResume()
        SocketHelper.addLocationListener(this)
        UserHelper.delegate = this
    }

    /**
     * The helpers outlive this screen, so it stops listening to them when it closes.
     */
    override fun onDestroy() {
        StoresHelper.removeListener(this)
        SocketHelper.lDelegate.remove(this)
        super.onDestroy()
    }

    private val TAG = "MIMAINBEN"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_ben)
        bottomNavigationView = findViewById(R.id.navigation)
        // Turns on automatic Firebase Cloud Messaging token generation.
        FirebaseMessaging.getInstance().isAutoInitEnabled = true

        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(
            mOnNavigationItemSelectedListener
        )

        // The delegate and listener are set before delegateNext and setDeviceToken run, so
        // callbacks from those helpers can reach this activity.
        OrderLocationHelper.delegate = this
        StoresHelper.addListener(this)
        OrderLocationHelper.delegateNext()
        UserHelper.setDeviceToken(this)

        // The OPEN_ORDERS extra opens the orders tab at launch; otherwise Home is shown.
        if( intent.getBooleanExtra("OPEN_ORDERS", false)) {
            setPageByIndex(2)
        }
        else {
            setPageByIndex(0)
        }

        // Runs after the default page is chosen, so a notification type can override that page.
        checkForNotification()

        // The location listener is only added after the orders request calls back. Both callback
        // arguments are ignored.
        OrdersHelper.getOrders(false) { _, _ ->
            SocketHelper.addLocationListener(this)
        }
        UserHelper.delegate = this
    }

    /**
     * The type extra is removed before it is handled, so reading the same intent again later does
     * not repeat the navigation.
     */
    private fun checkForNotification() {
        if ( intent == null ) {
            Log.d(TAG, "NO INTENT")
            return
        }
        val typeValue = intent.getStringExtra("NOTI_KEY_TYPE")
        intent.removeExtra("NOTI_KEY_TYPE")
        if ( typeValue != null ) {
            Log.d(TAG, typeValue)
            handleNotification(typeValue)
        }
        else {
            Log.d(TAG,"NOKEY")
        }
    }

    /**
     * Reuses the cached instance for the tab, or creates and caches one. replace swaps out the
     * container's content, and nothing is added to the back stack, so Back does not step through
     * earlier tabs.
     */
    private fun setFragment(type: FragmentType) {
        val fragment = when(type) {
            FragmentType.ACCOUNT -> { this.account ?: AccountFragment().also { this.account = it } }
            FragmentType.HOME -> { this.home ?: HomeFragment().also { this.home = it } }
            FragmentType.STORES -> { this.stores ?: StoresFragment().also { this.stores = it } }
            FragmentType.MESSAGES -> { this.messages ?: MessagesFragment().also { this.messages = it } }
            FragmentType.ORDERS -> { this.orders ?: OrdersFragment().also { this.orders = it } }
        }
        supportFragmentManager.beginTransaction().also {
            it.replace(R.id.container, fragment)
        }.also {
            it.commit()
        }
    }

    /**
     * A non-empty title is used as given. An empty one shows "BEN", which is then replaced by the
     * name of the current address when one is set.
     */
    private fun setTitle(title: String = "") {

        if ( title.isNotEmpty() ) {
            supportActionBar?.title = title
         }
        else {
            supportActionBar?.title = "BEN"
            if ( OrderLocationHelper.currentAddress != null ) {
                supportActionBar?.title = OrderLocationHelper.currentAddress?.nombre
            }
        }
    }

    /**
     * Shows the name of the newly chosen address directly, without going through setTitle.
     */
    override fun newAddressSet(address: Direccion) {
        supportActionBar?.title = address.nombre

    }

    override fun noAddressSet() {
        showAddAddress()
    }

    override fun onStoresFetched(storesData: StoresData) {
        this.stores?.updateStores(storesData)
    }

    override fun onHomeFetched(homeData: HomeData) {
        this.home?.updateHome(homeData)
    }

    /**
     * true opens a loading dialog and false closes it. onErrorFetchingStores also closes it before
     * showing the retry alert.
     */
    override fun onFetchingStores(isFetching: Boolean) {
        if ( isFetching ) {
            loading = showLoading("Actualizando")
        }
        else {
            loading?.dismiss()
        }
    }

    /**
     * The retry button asks for nearby stores again, using the location of the current address.
     */
    override fun onErrorFetchingStores(msg: String) {
        loading?.dismiss()
        alert(msg, "Reintentar") {
            StoresHelper.getNearStores(OrderLocationHelper.currentAddress!!.location())
        }
    }

    private fun showAddAddress() {

        // An invalid user (not logged in) gets no address modal.
        if ( !UserHelper.user.isValid() ) {
            return
        }

        // The modal calls back onContinue on this activity, which opens the map screen for picking
        // a place.
        val newAddress = NewAddressModal()
        newAddress.delegate = this
        newAddress.isCancelable = true
        newAddress.show(supportFragmentManager, "NewAddressModal")
    }

    override fun onContinue() {
        val intent = Intent(this, MapPlaceActivity::class.java)
        startActivity(intent)
    }

    /**
     * Order changes open the orders tab and messages open the messages tab. New deliveries and new
     * orders open OrdersCenterActivity, with the delivery flag set for deliveries only. Every call
     * here uses setMain = false, so an unrecognised type leaves the current page unchanged.
     */
    private fun handleNotification(type: String, setMain: Boolean = false) {
        when (NotificationsHelper.getNotificationType(type)) {
            NotificationTypes.ORDER_CHANGED ->
            {
                Log.d(TAG, "Ponemos las ordenes")
                setPageByIndex(2)
            }
            NotificationTypes.MESSAGE ->
                setPageByIndex(3)
            NotificationTypes.NEW_DELIVERY ->
                openOrders(true)
            NotificationTypes.NEW_ORDER ->
                openOrders(false)
            else -> if (setMain) {
                setPageByIndex(0)
                Log.d(TAG, "Ponemos en 0")
            }
        }
    }


    /**
     * Looks up the order for the given key on the UI thread. If it exists, the alert's action
     * opens RouteMapActivity with the key and the reported coordinates, then stops listening to
     * the socket until the next onResume. If it does not exist, the app stops tracking that
     * delivery. The guard flag is cleared only in the alert's action or in the not-found branch.
     */
    override fun onLocationChanged(locationOrder: LocationOrder, clave: String) {
        if ( isShowingDeliveryMessage ) {
            return
        }
        isShowingDeliveryMessage = true
        runOnUiThread {
            OrdersHelper.getOrderByID(clave) { order ->
                run {
                    if (order != null) {
                        showInfoAlert("Tu orden #$clave viene en camino. ¿Quieres ver por donde?.") {
                            val intent: Intent =
                                Intent(this, RouteMapActivity::class.java)
                            intent.putExtra("CLAVE_KEY", clave)
                            intent.putExtra("LAT_KEY", locationOrder.latitud)
                            intent.putExtra("LON_KEY", locationOrder.longitud)
                            startActivity(intent)
                            SocketHelper.lDelegate.remove(this)
                            isShowingDeliveryMessage = false
                        }
                    } else {
                        // No order found for this key, so stop listening to its delivery
                        SocketHelper.stopListeningToDelivery(clave)
                        isShowingDeliveryMessage = false
                    }
                }
            }
        }
    }

    /**
     * The flag is passed as an extra, and OrdersCenterActivity reads it to decide what to show.
     */
    private fun openOrders(isDelivery: Boolean) {
        val ordersIntent = Intent(this, OrdersCenterActivity::class.java)
        ordersIntent.putExtra("IS_DELIVERY_KEY", isDelivery)
        startActivity(ordersIntent)
    }

    /**
     * Refreshes the account, messages and orders tabs if they exist, then looks up the nearest
     * address again. An error alert appears only when that lookup reports failure.
     */
    override fun onUpdateUser() {
        this.account?.updateUser()
        this.messages?.updateMessages()
        this.orders?.updateOrders()
        OrderLocationHelper.getNearAddress(this) {
            if ( !it ) {
                showErrorAlert("Error al obtener tu ubicación actual")
            }
        }
    }
}
