/*
 * Robolectric tests that drive the app's shopping flow end to end against the stub server state in
 * State and Host: Home promotions and categories, near stores and their schedules, a store menu
 * with search and cart bar, product pricing, sending orders with the far-away warning, and a guest
 * who must log in. Each test first calls session, which boots the host, opens Home and empties the
 * carts of stores 1 to 3. Screens are reached by tapping visible text and taking the activity that
 * was started with next. Host.runUntil waits for results that arrive later, and Back.close runs
 * after every test.
 */
package com.soldaria.ben

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.soldaria.ben.Back.alertText
import com.soldaria.ben.Back.next
import com.soldaria.ben.Back.okAlert
import com.soldaria.ben.Back.open
import com.soldaria.ben.Back.tap
import com.soldaria.ben.Back.withText
import com.soldaria.ben.activities.FlavorsActivity
import com.soldaria.ben.activities.LoginAction
import com.soldaria.ben.activities.LoginActivity
import com.soldaria.ben.activities.MainBen
import com.soldaria.ben.activities.ProductActivity
import com.soldaria.ben.activities.SendOrderActivity
import com.soldaria.ben.activities.StoreProducts
import com.soldaria.ben.global.EditTextDialog
import com.soldaria.ben.helpers.OrderLocationHelper
import com.soldaria.ben.helpers.OrderStoreHelper
import com.soldaria.ben.helpers.StoresHelper
import com.soldaria.ben.models.Product
import com.soldaria.ben.models.Store
import com.soldaria.ben.services.ServiceBuilder
import com.soldaria.ben.services.StoresService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.gms.Device
import stubs.server.HoursRec
import stubs.server.State
import stubs.start.Host
import java.time.LocalDateTime

/**
 * The tall screen qualifier lets lists lay out more rows at once, so text further down a menu can
 * be found without scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ShoppingTest {
    @After fun close() = Back.close()

    /** The seeded customer's session up to Home, with an empty cart. */
    private fun session(token: String? = "cliente-token-0001", before: () -> Unit = {}): MainBen {
        // A null token boots with nobody signed in, which is how the guest test starts.
        Host.boot(token)
        // Runs after boot but before Home opens, so changes made to State, such as a store's
        // hours, are already there when the app first loads its data.
        before()
        val main = Back.open()
        // Home counts as loaded once its "CATEGORÍAS" header shows.
        assertTrue(Host.runUntil { "CATEGORÍAS" in Host.texts(main) })
        (1..3).forEach { OrderStoreHelper.resetOrderForStore(store(it)) }
        return main
    }

    /**
     * The !! makes a store that cannot be found fail the test at once.
     */
    private fun store(id: Int) = StoresHelper.getStoreByIDS(1, id)!!
    /**
     * Fetches synchronously with execute, straight from the service. The tests use index 0 as the
     * pizza, 1 as the drink and 2 as the wings.
     */
    private fun products(store: Int): List<Product> = ServiceBuilder.buildService(StoresService::class.java).getProductsStore(1, store).execute().body()!!
    /**
     * Returns the activity controller, not the activity, so callers can call get, or pause and
     * resume.
     */
    private fun <T : Activity> start(c: Class<T>, extras: Intent.() -> Unit) = Back.build(c, Intent(RuntimeEnvironment.getApplication(), c).apply(extras))
    /**
     * Climbs from the matching store_name text up to the RecyclerView's direct child, so the texts
     * of the whole row, such as "Cerrado", can be checked. first throws if no store_name view has
     * that text.
     */
    private fun row(a: Activity, store: String): View {
        var v = withText(a.window.decorView, store).first { it.id == R.id.store_name }
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }
    /**
     * After the click, Host.runUntil { true } is called, as dialog does, before the caller reads
     * the screen.
     */
    private fun tapId(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); Host.runUntil { true } }
    /**
     * The nullable cast makes a missing fragment give null rather than throw, so callers can wait
     * for a dialog to appear.
     */
    private fun dialog(a: AppCompatActivity, tag: String) =
        Host.runUntil { true }.let { a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment? }
    /**
     * Builds a new cart line for the product and its flavor index, sets the quantity, then adds
     * it. The defaults are flavor 0 and one unit.
     */
    private fun addToCart(p: Product, flavor: Int = 0, quantity: Int = 1) =
        OrderStoreHelper.addProductToCart(p, OrderStoreHelper.getNewOrderForStore(p, flavor).also { it.quantity = quantity })

    @Test fun homeCountsAPromotionClickOpensItsStoreAndListsACategorysStores() {
        val main = session()
        tap(main, "2x1 en pizzas")
        assertEquals(1, (next(main) as StoreProducts).store.id)
        // The tap must also reach the server: the first promotion's click count rises to 1.
        assertTrue(Host.runUntil { State.seed.promociones[0].clicks == 1 })
        tap(main, "Restaurantes")
        val stores = next(main)!!
        assertTrue(Host.runUntil { Host.texts(stores).containsAll(listOf("Pizzería Don Gino", "Taquería El Güero")) })
        // Only stores of the tapped category are listed, so the pharmacy is left out.
        assertFalse("Farmacia Salud" in Host.texts(stores))
        assertEquals("Restaurantes", stores.title)
    }

    @Test fun nearStoresShowClosedBySchedule_andTheScheduleSheet() {
        // Chooses hours that exclude the current hour on every day 1 to 7. At 15:00, for example,
        // the hours become 2 to 9.
        val closed = if (LocalDateTime.now().hour < 12) HoursRec((1..7).toList(), 13, 20) else HoursRec((1..7).toList(), 2, 9)
        val main = session { State.stores.first { it.id == 1 }.horario = listOf(closed) }
        main.bottomNavigationView!!.selectedItemId = R.id.navigation_stores
        assertTrue(Host.runUntil { "Farmacia Salud" in Host.texts(main) })
        assertTrue("Cerrado" in Host.texts(row(main, "Pizzería Don Gino")))
        assertFalse("Cerrado" in Host.texts(row(main, "Taquería El Güero")))
        // Store 2 is closed only after the list has loaded, so "Cerrado" shows up for it only
        // after the reload on the next line.
        State.stores.first { it.id == 2 }.horario = listOf(closed)
        StoresHelper.getNearStores(OrderLocationHelper.currentAddress!!.location()) // what the list's pull-to-refresh does
        assertTrue(Host.runUntil { "Cerrado" in Host.texts(row(main, "Taquería El Güero")) })
        tap(main, "Taquería El Güero")
        assertEquals(2, (next(main) as StoreProducts).store.id)
        val pharmacy = start(StoreProducts::class.java) { putExtra("STORE_KEY", store(3)) }.get()
        shadowOf(pharmacy).clickMenuItem(R.id.spm_schedule)
        val sheet = dialog(pharmacy, "ShedulesModal")!!
        // The sheet lists each day followed by its hours. Only the first four texts are compared.
        assertEquals(listOf("Domingo", "De: 10:00 am a 6:00 pm", "Lunes", "De: 8:00 am a 10:00 pm"), Host.texts(sheet.requireView()).take(4))
    }

    @Test fun aMenuGroupsProductsByCategorySearchIgnoresAccentsAndTheCartOpensTheOrder() {
        session()
        val c = start(StoreProducts::class.java) { putExtra("STORE_KEY", store(1)) }
        val menu = c.get()
        // Every expected text must be found (a missing one has indexOf -1, so the minimum drops
        // below 0) and must appear in this order. That puts each category header before its
        // products and the categories in sequence.
        val grouped = { Host.texts(menu).let { t ->
            listOf("PIZZAS", "2x1 en pizzas", "Hawaiana", "Pepperoni", "BEBIDAS", "Refresco", "Cola", "ALITAS", "15% en alitas").map { t.indexOf(it) }
        }.let { it.minOrNull()!! >= 0 && it == it.sorted() } }
        assertTrue(Host.runUntil(grouped))
        assertFalse(menu.findViewById<View>(R.id.sp_bottom_see_order).isShown)
        // The query is in upper case and has no accent on JAMON. Hawaiana must still match while
        // Pepperoni drops out.
        menu.searchView!!.setQuery("JAMON Y PIÑA", false)
        assertTrue(Host.runUntil { "Hawaiana" in Host.texts(menu) && "Pepperoni" !in Host.texts(menu) })
        menu.searchView!!.setQuery("", false)
        assertTrue(Host.runUntil(grouped))
        tap(menu, "Pepperoni")
        val product = next(menu) as ProductActivity
        assertEquals("Pizza - Pepperoni", product.supportActionBar!!.title)
        tap(product, "AGREGAR AL CARRITO")
        // Pausing and resuming the menu makes it show the cart line that was added while
        // ProductActivity was on top.
        c.pause().resume()
        // Taking away the button label "Ver orden" leaves only the item count and the total.
        assertEquals(listOf("1 Producto", "Total: $150.00"), Host.texts(menu.findViewById<View>(R.id.sp_bottom_see_order)) - "Ver orden")
        tapId(menu, R.id.sp_bottom_see_order)
        assertTrue(next(menu) is SendOrderActivity)

        // A store the server sends without images opens too
        val bare = Gson().let { g -> g.fromJson(g.toJsonTree(store(1)).asJsonObject.apply { add("imagenes", JsonArray()) }, Store::class.java) }
        val plain = start(StoreProducts::class.java) { putExtra("STORE_KEY", bare) }.get()
        assertTrue(Host.runUntil { "Pizzería Don Gino" in Host.texts(plain.findViewById<View>(R.id.menu_name_store)) })
    }

    @Test fun aProductsChoicesPromotionAndQuantitySetItsTotalAndGoToTheCart() {
        session()
        val (pizza, alitas) = products(1).let { it[0] to it[2] }
        val wings = start(ProductActivity::class.java) { putExtra("PRODUCT_KEY", alitas) }.get()
        // The wings show their list price and their promotional price: 140 less 15 % is 119.
        assertEquals(listOf("$140.00", "$119.00"), listOf(R.id.ap_old_total, R.id.ap_new_total).map { wings.findViewById<TextView>(it).text.toString() })
        val p = start(ProductActivity::class.java) { putExtra("PRODUCT_KEY", pizza); putExtra("PRODUCT_INDEX_KEY", 0) }.get()
        val total = { p.findViewById<TextView>(R.id.ap_new_total).text.toString() }
        assertEquals("$120.00", total())
        tap(p, "Mediana")
        assertEquals("$160.00", total())
        tap(p, "Elige un sabor para combinar")
        val flavors = next(p) as FlavorsActivity
        tap(flavors, "Pepperoni")
        // Robolectric does not return a started activity's result by itself, so FlavorsActivity's
        // result code and intent are handed to p by hand.
        shadowOf(p).receiveResult(Intent(p, FlavorsActivity::class.java), shadowOf(flavors).resultCode, shadowOf(flavors).resultIntent)
        assertEquals("$165.00", total())
        tap(p, "Rellena de queso"); tap(p, "Doble salsa"); tap(p, "Queso extra")
        // The three options raise the medium combined pizza from 165 to 227.
        assertEquals("$227.00", total())
        tap(p, "Porción extra") // 10 % of the size price, as options are
        assertEquals("$243.00", total())
        tapId(p, R.id.product_menu_plus_btn)
        // At quantity 2 the old total doubles to 2 × 243 = 486, while the charged total becomes
        // 321.
        assertEquals("$321.00", total())
        assertEquals("$486.00", p.findViewById<TextView>(R.id.ap_old_total).text.toString())
        tapId(p, R.id.product_menu_comments_text)
        val edit = dialog(p, "edit") as EditTextDialog
        edit.editText.setText("Sin cebolla")
        tap(edit.dialog!!.window!!.decorView, "Aceptar")
        assertEquals("Sin cebolla", p.findViewById<TextView>(R.id.product_menu_comments_text).text.toString())
        tap(p, "AGREGAR AL CARRITO")
        // Adding to the cart closes the product screen.
        assertTrue(p.isFinishing)
        val o = OrderStoreHelper.getOrderForStore(store(1)).single()
        // Size 1 is the "Mediana" tapped above. The name joins both flavors.
        assertEquals(listOf(2, 1, 1, "Sin cebolla", "Pizza - Hawaiana/Pepperoni"), listOf(o.quantity, o.size, o.combine, o.comments, o.productName()))
        assertEquals(321.0, OrderStoreHelper.getTotalOrderFromStore(store(1)).subtotal, 0.0)
        val send = start(SendOrderActivity::class.java) { putExtra("STORE_KEY", store(1)) }.get()
        tapId(send, R.id.so_button)
        assertEquals("Orden enviada con éxito", alertText())
        assertEquals(321.0, State.orders.single().productos.single().total, 0.0) // the line as the server stored it
    }

    @Test fun sendingAnOrderWarnsWhenFarAwayThenTheServerCreatesIt() {
        session()
        products(1).let { addToCart(it[0]); addToCart(it[1]) }
        val send = start(SendOrderActivity::class.java) { putExtra("STORE_KEY", store(1)) }.get()
        // The pizza (120) and the drink add up to 145 in products, and with the 20 service fee the
        // total is 165.
        assertTrue(Host.runUntil { Host.texts(send).containsAll(listOf("Cantidad Productos", "2", "$20.00", "$145.00", "$165.00", "ENVIAR ORDEN $165.00")) })
        tapId(send, R.id.product_menu_comments_text)
        val edit = dialog(send, "edit") as EditTextDialog
        edit.editText.setText("Tocar el timbre")
        tap(edit.dialog!!.window!!.decorView, "Aceptar")
        // Moves the device away from the saved address, so sending first shows FarawayModal, which
        // names the address "Mi Casa".
        Device.moveTo(19.4300, -99.1633)
        tap(send, "ENVIAR ORDEN $165.00")
        assertTrue(Host.runUntil { dialog(send, "FarawayModal") != null })
        val far = dialog(send, "FarawayModal")!!.requireView()
        assertTrue("Mi Casa" in Host.texts(far))
        tap(far, "Cancelar")
        // Cancelling the warning sends nothing to the server.
        assertTrue(State.orders.isEmpty())
        // Back at the host's own position, the same tap goes straight through to the server.
        Device.moveTo(Host.lat, Host.lng)
        tap(send, "ENVIAR ORDEN $165.00")
        assertEquals("Orden enviada con éxito", alertText())
        okAlert()
        val main = next(send) as MainBen
        assertEquals("Órdenes en espera", main.supportActionBar!!.title)
        val o = State.orders.single()
        // The server's order keeps the customer, address, comments, product subtotal of 145 and
        // service fee of 20 set above.
        assertEquals(listOf(1, 1, "Tocar el timbre", 145.0, 20), listOf(o.cliente, o.dir.id, o.comentarios, o.totalProductos, o.servicio))
        // A sent order empties that store's cart.
        assertTrue(OrderStoreHelper.getOrderForStore(store(1)).isEmpty())
    }

    @Test fun aGuestLogsInFirstAndTheCartMustMeetTheStoresRules() {
        session(null)
        val drinks = products(1)[1]
        addToCart(drinks)
        val send = start(SendOrderActivity::class.java) { putExtra("STORE_KEY", store(1)) }.get()
        tap(send, "ENVIAR ORDEN $45.00")
        // A guest who tries to send is sent to LoginAction. The login screen is then opened
        // directly below.
        assertTrue(next(send) is LoginAction)
        val login = open(LoginActivity::class.java)
        login.findViewById<TextView>(R.id.email).text = "cliente@ben.test"
        login.findViewById<TextView>(R.id.password).text = "cliente123"
        tap(login, "Iniciar sesión")
        assertTrue(Host.runUntil { login.isFinishing })
        tap(send, "ENVIAR ORDEN $45.00")
        // The cart holds only 45, which is under the store's minimum of 80.
        assertEquals("El mínimo de compra para este negocio es de $80.00", alertText())
        // Adds three more drinks with flavor index 1. The minimum check then passes, and the next
        // rule stops the order.
        addToCart(drinks, 1, 3)
        tapId(send, R.id.so_button)
        assertEquals("Para poder enviar la orden, es necesario que eligas algún producto marcado como suficiente", alertText())
        // Neither rejected attempt reaches the server.
        assertTrue(State.orders.isEmpty())
    }
}
