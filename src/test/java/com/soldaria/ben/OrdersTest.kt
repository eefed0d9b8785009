package com.soldaria.ben

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.soldaria.ben.activities.MainActivity
import com.soldaria.ben.activities.MainBen
import com.soldaria.ben.activities.MyOrdersActivity
import com.soldaria.ben.activities.OrderDetailActivity
import com.soldaria.ben.activities.RateStoreActivity
import com.soldaria.ben.activities.RouteMapActivity
import com.soldaria.ben.helpers.SocketHelper
import com.soldaria.ben.models.Order
import com.soldaria.ben.services.OrderService
import com.soldaria.ben.services.ServiceBuilder
import com.soldaria.ben.utils.AppStatus
import com.soldaria.ben.utils.BenApp
import com.soldaria.ben.utils.asCurrency
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubs.gms.MemoryMap
import stubs.server.Servers
import stubs.server.State
import stubs.start.Host
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The other side of the app and the hand on the screen, shared by all the tests: what a person reads and taps. */
object Back {
    const val CUSTOMER = "cliente-token-0001"
    const val MANAGER = "gerente-token-0002"
    const val COURIER = "repartidor-token-0003"

    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** The app launched with the session [token] stored, on its main screen. */
    fun launch(token: String = CUSTOMER): MainBen {
        Host.boot(token)
        return open()
    }

    /** A tap on the app's icon: the launcher screen, then the main one. */
    fun open(): MainBen = next(open(MainActivity::class.java)) as MainBen

    /** Builds the activity as Android would, kept to be closed when the test ends. */
    fun <T : Activity> build(c: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(c, intent).setup().also { opened += it }

    fun <T : Activity> open(c: Class<T>): T = build(c).get()

    /** The activity that [from] started last, once it has (as Host.next, but kept to be closed). */
    fun next(from: Activity): Activity? {
        Host.runUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity ?: return null
        return build(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).get()
    }

    /** Another screen covers [a] and closes again: [a] stops, then starts and resumes. */
    fun cover(a: Activity) {
        opened.first { it.get() === a }.pause().stop().restart().start().resume()
        Host.runUntil { true }
    }

    /** A system dialog comes over [a] and goes: [a] pauses, long enough for the app to count as paused, then resumes. */
    fun dialogOver(a: Activity) {
        opened.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy() } // as Android has, once they finished
        val c = opened.first { it.get() === a }.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(AppStatus.BACKGROUND, BenApp.appStatus)
        c.resume()
        Host.runUntil { true }
    }

    /** The user leaves the app: its screens close, and stop listening to the app's helpers. */
    fun close() {
        opened.asReversed().forEach { runCatching { it.close() } }
        opened.clear()
    }

    /** The customer's order as the app posts it (OrderStoreHelper's params): 2 tacos with option, extra and comments, and a gringa. */
    fun order(json: String = """{"centro":1,"negocio":2,"id_direccion":1,"latitud_cliente":${Host.lat},"longitud_cliente":${Host.lng},
        "comentarios":"Tocar el timbre","ordenes":[
        {"id":1,"producto":201,"nombre":"Tacos al pastor","medida":"Orden","cantidad":2,"precio":75.0,"comentarios":"Sin cebolla","descuento":0},
        {"id":2,"producto":203,"nombre":"Gringa","medida":"Pieza","cantidad":1,"precio":45.0,"comentarios":"","descuento":0}],
        "opciones":[{"id":1,"producto":4,"id_opcional":4,"opcional":"Tortilla","opcion":"Harina","cantidad":2,"precio":5.0}],
        "ie":[{"id":1,"id_ie":4,"producto":4,"ingrediente_extra":"Queso","cantidad":2,"precio":10.0}]}"""): Order =
        ServiceBuilder.token.let { token -> // sent by the customer's app, whoever this app's user is
            ServiceBuilder.setToken(CUSTOMER)
            ServiceBuilder.buildService(OrderService::class.java).requestOrder(JsonParser.parseString(json).asJsonObject).execute().body()!!.orden!!
                .also { ServiceBuilder.token = token }
        }

    /** A request of the centre's side (manager or courier), as its app makes it. */
    fun center(path: String, token: String = MANAGER, form: String? = null) = call("in/center/$path", token, form)

    private fun call(path: String, token: String, body: String?): String {
        val c = URL("${Servers.api}/$path").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer $token")
        body?.let {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            c.outputStream.use { o -> o.write(it.toByteArray()) }
        }
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    }

    /** The store takes the order through its states up to [estado] (3 and on: the courier of the seed). */
    fun advance(o: Order, estado: Int) {
        for (e in 1..estado) center(if (e == 3) "set_delivery/2/${o.id}/3" else "set_order_status/2/${o.id}/$e/0")
    }

    /** The courier's app reports its position on the order's way, once the customer's app listens to it. */
    fun courierAt(o: Order, lat: Double, lng: Double) {
        Host.runUntil { SocketHelper.socket.connected() && o.clave in SocketHelper.ordersKeys }
        center("emit_location", COURIER, "clave=${o.clave}&latitud=$lat&longitud=$lng")
    }

    /** Waits until [screen] shows all of [expected]; fails with what it shows. */
    fun shows(screen: () -> Collection<String>, vararg expected: String) {
        Host.runUntil { screen().containsAll(expected.toList()) }
        assertTrue("${expected.toList()} not in ${screen()}", screen().containsAll(expected.toList()))
    }

    fun tab(main: Activity, id: Int) {
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = id
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The texts of the dialog shown last. */
    fun texts() = ShadowDialog.getLatestDialog()?.window?.let { Host.texts(it.decorView) } ?: listOf()

    /** A tap on the shown text, received by the nearest view that listens for taps (or a check box); then the app works. */
    fun tap(root: View, text: String) {
        var v: View = find(root, text) ?: error("\"$text\" is not on screen: ${Host.texts(root)}")
        while (!v.hasOnClickListeners() && v !is CompoundButton && v.parent is View) v = v.parent as View
        v.performClick()
        Host.runUntil { true }
    }

    fun tap(a: Activity, text: String) = tap(a.window.decorView, text)

    /** The message of the latest alert, once one shows. */
    fun alertText(): String {
        Host.runUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && !shadowOf(it).message.isNullOrEmpty() } == true }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    fun okAlert() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick()
        Host.runUntil { true }
    }

    /** The activity's list, once it is on screen with its adapter (which some screens set when their request answers). */
    fun list(a: Activity, id: Int): RecyclerView {
        Host.runUntil { a.findViewById<RecyclerView>(id)?.let { it.isShown && it.adapter != null } == true }
        return a.findViewById(id)
    }

    /** The list's texts, read while scrolling it to its end and back. */
    fun scrolled(rv: RecyclerView): Set<String> = (0 until rv.adapter!!.itemCount).plus(0).flatMapTo(LinkedHashSet()) { i ->
        scroll(rv, i)
        Host.texts(rv)
    }

    /** The list's row that shows [text], scrolled into sight. */
    fun row(rv: RecyclerView, text: String): View {
        for (i in 0 until rv.adapter!!.itemCount) {
            var v = scroll(rv, i).let { find(rv, text) } ?: continue
            while (v.parent !== rv) v = v.parent as View
            return v
        }
        error("No row shows \"$text\": ${scrolled(rv)}")
    }

    private fun scroll(rv: RecyclerView, i: Int) {
        rv.scrollToPosition(i)
        Host.runUntil { i >= rv.adapter!!.itemCount || rv.findViewHolderForAdapterPosition(i)?.itemView?.isShown == true }
    }

    /** A tap on an item of the popup menu on screen. */
    fun popupItem(title: String) {
        val lists = WindowManagerGlobal.getInstance().windowViews.flatMap { all(it) }.filterIsInstance<ListView>()
        val list = lists.last()
        val i = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItemImpl).title == title }
        list.performItemClick(list.getChildAt(i), i, list.adapter.getItemId(i))
    }

    fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else listOf()

    /** The views under [root] showing [text], depth first. */
    fun withText(root: View, text: String) = all(root).filter { it is TextView && it.text.toString() == text }

    private fun find(root: View, text: String) = withText(root, text).firstOrNull { it.isShown }
}

@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    @After fun close() = Back.close()

    private fun orders(main: MainBen) = Back.list(main, R.id.orders_rv)

    @Test fun ordersInProgressFollowTheChangesTheStoreMakes() {
        val main = Back.launch()
        val (a, b) = Back.order() to Back.order()
        Back.tab(main, R.id.navigation_orders)
        Back.shows({ Back.scrolled(orders(main)) }, "Orden: #${a.clave}", "Orden: #${b.clave}", "Enviada")
        Host.settle()
        Back.center("set_order_status/2/${a.id}/1/0")
        Back.center("set_order_status/2/${b.id}/100/4")
        Back.shows({ Back.scrolled(orders(main)) }, "Recibida", "Cancelada", "Producto agotado")
        assertFalse(Back.scrolled(orders(main)).contains("Enviada"))
        Back.cover(main) // the list shows again after another screen: it still follows the changes
        Host.runUntil { SocketHelper.socket.connected() }
        Host.settle()
        Back.center("set_order_status/2/${a.id}/2/0")
        Back.shows({ Back.scrolled(orders(main)) }, "En preparación")

        Back.close()
        val guest = Back.launch("none")
        Back.tab(guest, R.id.navigation_orders)
        Back.shows({ Host.texts(guest) }, "No hay órdenes enviadas en espera")
    }

    @Test fun theDetailShowsLinesAndTotalsAndCancelsWithAReason() {
        val main = Back.launch()
        val o = Back.order()
        Back.tab(main, R.id.navigation_orders)
        Host.runUntil { orders(main).adapter!!.itemCount > 0 }
        Back.row(orders(main), "Orden: #${o.clave}").performClick()
        val detail = Host.next(main) as OrderDetailActivity
        val lines = Back.list(detail, R.id.order_detail_rv)
        Back.shows({ Back.scrolled(lines) }, "Tacos al pastor", "Gringa", 180.0.asCurrency(), 45.0.asCurrency(), "Tocar el timbre",
            "Cantidad Productos", "3", 225.0.asCurrency(), 20.0.asCurrency(), 245.0.asCurrency())

        Back.row(lines, "Tacos al pastor").findViewById<View>(R.id.so_action).performClick()
        Back.shows({ Back.texts() }, "Tortilla", "2 Harina", 10.0.asCurrency(), "EXTRAS", "2 Queso", 20.0.asCurrency(), "Sin cebolla")
        Back.dialog().dismiss()

        shadowOf(detail).clickMenuItem(R.id.more_menu)
        (Back.dialog() as androidx.appcompat.app.AlertDialog).getButton(Dialog.BUTTON_NEGATIVE).performClick()
        Host.runUntil { Back.texts().contains("Me equivoqué en la orden") }
        Back.tap(Back.dialog().window!!.decorView, "Me equivoqué en la orden")
        assertTrue(Host.runUntil { detail.isFinishing })
        assertEquals(100 to "Me equivoqué en la orden", State.order(2, o.id)!!.let { it.idEstado to it.razon })
    }

    @Test fun anOrderTheStoreAlreadyTookIsNotCancelled() {
        Back.launch()
        val o = Back.order()
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent().putExtra("ORDER_KEY", o)).setup().get()
        Back.advance(o, 2)
        shadowOf(detail).clickMenuItem(R.id.more_menu)
        (Back.dialog() as androidx.appcompat.app.AlertDialog).getButton(Dialog.BUTTON_NEGATIVE).performClick()
        Host.runUntil { Back.texts().contains("Ya no es necesaria mi orden") }
        Back.tap(Back.dialog().window!!.decorView, "Ya no es necesaria mi orden")
        Back.shows({ Back.texts() }, "La orden no pudo ser cancelada porque ya está siendo atendida por el negocio")
        assertFalse(detail.isFinishing)
        assertEquals(2, State.order(2, o.id)!!.idEstado)
    }

    @Test fun aDeliveredOrderIsRatedAndTheStoreShowsIt() {
        val main = Back.launch()
        val o = Back.order()
        Back.advance(o, 5)
        Back.tab(main, R.id.navigation_account)
        Host.runUntil { Host.texts(main).contains("Mis Órdenes") }
        Back.tap(main, "Mis Órdenes")
        val mine = Host.next(main) as MyOrdersActivity
        val list = Back.list(mine, R.id.my_orders_rv)
        Back.shows({ Back.scrolled(list) }, "Orden: #${o.clave}", "Entregada")
        Back.row(list, "Orden: #${o.clave}").performClick()
        val rate = Host.next(mine) as RateStoreActivity
        assertTrue(Host.texts(rate).contains("Taquería El Güero"))
        rate.findViewById<RatingBar>(R.id.rv_store_rating).rating = 4f
        rate.findViewById<TextView>(R.id.rv_store_comments).text = "Muy ricos"
        rate.findViewById<View>(R.id.rv_btn_send).performClick()
        assertTrue(Host.runUntil { rate.isFinishing })
        assertEquals(4.0 to "Muy ricos", State.order(2, o.id)!!.calificacion!!.let { it.rating to it.comentarios })

        // Left and launched again, the app lists the store with its rating
        Back.close()
        val again = Back.open()
        Back.tab(again, R.id.navigation_stores)
        val stores = Back.list(again, R.id.stores_rv)
        Back.shows({ Back.scrolled(stores) }, "Taquería El Güero", "4.0")
    }

    @Test fun theCouriersPositionsMoveItsMarker() {
        Host.boot(Back.CUSTOMER)
        val o = Back.order()
        Back.advance(o, 4)
        val main = Back.open()
        Back.courierAt(o, 19.4180, -99.1700)
        Back.shows({ Back.texts() }, "Tu orden #${o.clave} viene en camino. ¿Quieres ver por donde?.")
        (Back.dialog() as android.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        val route = Back.next(main) as RouteMapActivity
        val map = MemoryMap.shown.last()
        assertTrue(Host.runUntil { map.markers.size == 2 })
        val courier = map.markers.first { it.title == "Repartidor" }
        assertEquals(LatLng(19.4180, -99.1700), courier.position)
        Back.courierAt(o, 19.4200, -99.1650)
        assertTrue(Host.runUntil { Math.abs(courier.position.latitude - 19.42) + Math.abs(courier.position.longitude + 99.165) < 1e-6 })
        assertFalse(route.isFinishing)
        Back.close() // closed other than with back, the map stops listening to the courier
        assertFalse(route in SocketHelper.lDelegate)
    }
}
