/*
 * Robolectric tests of the center side of the app. They cover a manager switching the service and
 * stores, the request and delivery lists with pull to refresh, and an order moved from sent to
 * delivered while the customer's socket sees each step. Sessions are switched by setting a token
 * and loading its user, so one test can act as customer, manager and courier in turn. Results are
 * checked in the server's State and through what the customer's calls receive.
 */
package com.soldaria.ben

import android.content.Intent
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.soldaria.ben.activities.CenterStatusActivity
import com.soldaria.ben.activities.MainActivity
import com.soldaria.ben.activities.OrderCenterDetailActivity
import com.soldaria.ben.activities.OrdersCenterActivity
import com.soldaria.ben.helpers.ILocationDelivery
import com.soldaria.ben.helpers.IOrderChanged
import com.soldaria.ben.helpers.LocationOrder
import com.soldaria.ben.helpers.SocketHelper
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.modals.SheetAlertModal
import com.soldaria.ben.models.Order
import com.soldaria.ben.services.ServiceBuilder
import com.soldaria.ben.services.StoresService
import com.soldaria.ben.services.UserService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.gms.Device
import stubs.server.State
import stubs.start.Host

@RunWith(RobolectricTestRunner::class)
class CenterTest {
    /** The app's session check for a stored token: the server's user becomes UserHelper.user. */
    private fun login(token: String) {
        // The token must be set first; ServiceBuilder reads it on each request, so getCurrentUser
        // goes out with it. execute runs synchronously.
        ServiceBuilder.setToken(token)
        UserHelper.user = ServiceBuilder.buildService(UserService::class.java).getCurrentUser().execute().body()!!.user!!
    }

    /** The customer's app sends an order of [n] gringas ($45) from Taquería El Güero to "Mi Casa". */
    private fun customerOrder(n: Int) =
        Back.order("""{"centro":1,"negocio":2,"id_direccion":1,"ordenes":[{"id":1,"producto":203,"nombre":"Gringa","medida":"Pieza","cantidad":$n,"precio":45.0}]}""")

    /**
     * Opens the order list, as deliveries when IS_DELIVERY_KEY is true. It waits for the #clave
     * row, taps it, and returns the detail screen that row starts.
     */
    private fun openOrder(clave: String, delivery: Boolean): OrderCenterDetailActivity {
        val intent = Intent().putExtra("IS_DELIVERY_KEY", delivery)
        val list = Robolectric.buildActivity(OrdersCenterActivity::class.java, intent).setup().get()
        assertTrue(Host.runUntil { "#$clave" in Host.texts(list) })
        Back.tap(list, "#$clave")
        return Host.next(list) as OrderCenterDetailActivity
    }

    /** Opens the order's options ("Más") and picks [titles] one after the other in the sheets they open. */
    private fun choose(detail: AppCompatActivity, vararg titles: String) {
        // Each title is looked for in the last SheetAlertModal showing it, so a second title is
        // found in the sheet that the first opened. A title that never appears is the failure
        // message.
        shadowOf(detail).clickMenuItem(R.id.more_menu)
        titles.forEach { title ->
            var sheet: SheetAlertModal? = null
            assertTrue(title, Host.runUntil {
                sheet = detail.supportFragmentManager.fragments.filterIsInstance<SheetAlertModal>().lastOrNull { it.view?.let { v -> title in Host.texts(v) } == true }
                sheet != null
            })
            Back.tap(sheet!!.requireView(), title)
        }
    }

    /**
     * All four switches start on. Turning off Taquería El Güero makes only that store unavailable
     * to customers. Turning off Servicio Activo takes the center offline, so Pizzería Don Gino,
     * still switched on, becomes unavailable too. A new status screen reads back false, true,
     * false, true.
     */
    @Test fun managerSwitchesTheServiceAndAStoreFromTheAccountTab() {
        Host.boot("gerente-token-0002")
        val main = Host.next(Robolectric.buildActivity(MainActivity::class.java).setup().get())!!
        Back.tab(main, R.id.navigation_account)
        // Estado del Servicio is below the visible rows, so the list is scrolled 50 px on each
        // check until it shows.
        assertTrue(Host.runUntil { main.findViewById<RecyclerView>(R.id.accoutn_rv)?.scrollBy(0, 50); "Estado del Servicio" in Host.texts(main) }) // the manager scrolls down
        Back.tap(main, "Estado del Servicio")
        val status = Host.next(main) as CenterStatusActivity
        assertTrue(Host.runUntil { "Farmacia Salud" in Host.texts(status) })
        // associateBy keeps the views' order, so the keys can be compared with the expected four
        // in sequence.
        val switches = Back.all(status.window.decorView).filterIsInstance<Switch>().associateBy { it.text.toString() }
        assertEquals(listOf("Servicio Activo", "Pizzería Don Gino", "Taquería El Güero", "Farmacia Salud"), switches.keys.toList())
        assertTrue(switches.values.all { it.isChecked })

        // customer() asks for near stores at Host's position, as a customer's home would, and maps
        // each store name to its availability.
        val customer = { // what the customer's app gets for its home
            ServiceBuilder.buildService(StoresService::class.java).getNearStores(Host.lat, Host.lng).execute().body()!!.negocios.associate { it.nombre to it.disponibleBool() }
        }
        switches.getValue("Taquería El Güero").performClick()
        assertTrue(Host.runUntil { !State.store(1, 2)!!.disponible })
        assertEquals(false, customer()["Taquería El Güero"])
        assertEquals(true, customer()["Pizzería Don Gino"])
        switches.getValue("Servicio Activo").performClick()
        assertTrue(Host.runUntil { !State.center(1).enlinea })
        // With the center offline, even a store whose switch is on is reported unavailable.
        assertEquals(false, customer()["Pizzería Don Gino"])

        val again = Robolectric.buildActivity(CenterStatusActivity::class.java).setup().get()
        assertTrue(Host.runUntil { "Farmacia Salud" in Host.texts(again) })
        assertEquals(listOf(false, true, false, true), Back.all(again.window.decorView).filterIsInstance<Switch>().map { it.isChecked })
    }

    /** The manager pulls the list down: the swipe layout shows its spinner and calls the activity back. */
    private fun pull(list: OrdersCenterActivity) = list.findViewById<SwipeRefreshLayout>(R.id.orders_center_swipe)!!.let { swipe ->
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The spinner must be cleared by the activity's reload. mListener is read by reflection
        // because SwipeRefreshLayout keeps it private.
        assertTrue(Host.runUntil { !swipe.isRefreshing })
    }

    /**
     * The first order shows as ENVIADA, and a second, made later, appears only after a pull. A
     * courier's delivery list then shows its empty text and no alert dialog.
     */
    @Test fun requestsListThePendingOrdersPullToRefreshAndDeliveriesStartEmpty() {
        Host.boot()
        val first = customerOrder(2)
        login("gerente-token-0002")
        val list = Robolectric.buildActivity(OrdersCenterActivity::class.java).setup().get()
        assertTrue(Host.runUntil { "#${first.clave}" in Host.texts(list) })
        assertTrue("ENVIADA" in Host.texts(list))
        // Settling before the second order means the list's first load cannot already include it.
        Host.settle()
        val second = customerOrder(3)
        pull(list)
        assertTrue("#${second.clave}" in Host.texts(list))

        login("repartidor-token-0003")
        val deliveries = Robolectric.buildActivity(OrdersCenterActivity::class.java, Intent().putExtra("IS_DELIVERY_KEY", true)).setup().get()
        pull(deliveries)
        assertTrue("No hay ordenes del día" in Host.texts(deliveries))
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    /**
     * The customer's socket records every order state and courier latitude sent to it. The manager
     * marks the order received, attended, and assigned to Luis Pérez, and cancels another for
     * Producto agotado. The courier starts the trip, its positions reach the customer, an arriving
     * message is sent near Mi Casa, cancelling is refused, and delivering sets state 5.
     */
    @Test fun managerMovesAnOrderOnTheCourierTakesItAndTheCustomerFollows() {
        Host.boot()
        val order = customerOrder(2)
        val other = customerOrder(2)
        // Socket callbacks may run on other threads, so both lists are only touched under their
        // own lock.
        val (seen, coords) = mutableListOf<Int>() to mutableListOf<Double>()
        login("cliente-token-0001") // the customer's app listens to its orders and to the trip
        SocketHelper.start()
        SocketHelper.listenToOrder()
        SocketHelper.delegate = object : IOrderChanged { override fun orderChanged(order: Order) { synchronized(seen) { seen += order.id_estado } } }
        SocketHelper.addLocationListener(object : ILocationDelivery {
            override fun onLocationChanged(locationOrder: LocationOrder, clave: String) { synchronized(coords) { coords += locationOrder.latitud } }
        })
        SocketHelper.listenToDelivery(order.clave)
        // Waits for the connection before any order changes, so no state change is missed.
        assertTrue(Host.runUntil { SocketHelper.socket.connected() })

        login("gerente-token-0002")
        var detail = openOrder(order.clave, false)
        assertTrue(Host.runUntil { "Gringa" in Host.texts(detail) })
        choose(detail, "Llamar al cliente")
        // Llamar al cliente starts a tel: intent with the customer's number.
        assertEquals("tel:+525511111111", shadowOf(detail).nextStartedActivity.dataString)
        choose(detail, "Notificar de recibida")
        // Notificar de recibida closes the detail screen and sets idEstado 1.
        assertTrue(Host.runUntil { detail.isFinishing && State.order(2, order.id)!!.idEstado == 1 })
        choose(openOrder(order.clave, false), "Orden está siendo atendida")
        // Asignar repartidor opens a second sheet of couriers; picking Luis Pérez sets repartidor
        // 3 and state 3.
        choose(openOrder(order.clave, false), "Asignar repartidor", "Luis Pérez")
        assertTrue(Host.runUntil { State.order(2, order.id)!!.let { it.repartidor == 3 && it.idEstado == 3 } })
        choose(openOrder(other.clave, false), "Cancelar orden", "Producto agotado")
        assertTrue(Host.runUntil { State.order(2, other.id)!!.idEstado == 100 })
        assertEquals("Producto agotado", State.order(2, other.id)!!.razon)

        login("repartidor-token-0003")
        // The courier is at the store before starting, so this is the first position the server
        // records.
        Device.moveTo(19.4236, -99.1655) // at the store
        detail = openOrder(order.clave, true)
        choose(detail, "Repartidor en camino")
        assertTrue(Host.runUntil { State.order(2, order.id)!!.let { it.idEstado == 4 && it.posicion?.first == 19.4236 } }) // its first fix arrived
        Device.moveTo(19.4225, -99.1645)
        // The customer's location listener gets the new latitude, and the server's stored position
        // matches it.
        assertTrue(Host.runUntil { synchronized(coords) { 19.4225 in coords } })
        assertEquals(19.4225, State.order(2, order.id)!!.posicion!!.first, 1e-9)
        Device.moveTo(19.4213, -99.1634) // within 100 m of "Mi Casa"
        // The server writes an arriving message for user 1.
        assertTrue(Host.runUntil { State.messages.any { it.usuario == 1 && it.mensaje.contains("llegando") } })
        choose(detail, "Cancelar orden", "Producto agotado") // a courier may not cancel for that reason
        // The refusal comes back as an alert beginning Como repartidor, and the state stays 4.
        assertTrue(Host.runUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.startsWith("Como repartidor") } == true })
        assertEquals(4, State.order(2, order.id)!!.idEstado)
        choose(detail, "Orden entregada")
        assertTrue(Host.runUntil { State.order(2, order.id)!!.idEstado == 5 })
        // Both orders belong to the customer, so its socket saw every state, including 100 for the
        // cancelled one.
        assertTrue(Host.runUntil { synchronized(seen) { seen.containsAll(listOf(1, 2, 3, 4, 5, 100)) } })

        val next = customerOrder(2) // the courier's next trip: its customer is told too
        // The next order is advanced straight to state 3, the state the assigned order reached
        // above, so the courier can start at once.
        Back.advance(next, 3)
        Device.moveTo(19.4236, -99.1655)
        choose(openOrder(next.clave, true), "Repartidor en camino")
        assertTrue(Host.runUntil { State.order(2, next.id)!!.idEstado == 4 })
        Device.moveTo(19.4213, -99.1634)
        // A count of 2 shows that the arriving message is sent again for each new trip.
        assertTrue(Host.runUntil { State.messages.count { it.usuario == 1 && it.mensaje.contains("llegando") } == 2 })
    }
}
