/*
 * Robolectric tests that drive the customer app's screens against the test server whose data State
 * exposes. They cover messages, the account tab and its rows by role, logout, profile name and
 * photo changes, saved addresses picked on a map, the new-address prompt, and push tokens and
 * notifications. Each test launches the app through Back, acts on views, and then waits with
 * Host.runUntil for the server or screen to change, since the app's calls are asynchronous. close
 * runs after every test.
 */
package com.soldaria.ben

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.soldaria.ben.activities.EditProfileActivity
import com.soldaria.ben.activities.LocationsActivity
import com.soldaria.ben.activities.MainActivity
import com.soldaria.ben.activities.MainBen
import com.soldaria.ben.activities.MapPlaceActivity
import com.soldaria.ben.activities.MyOrdersActivity
import com.soldaria.ben.activities.SavePlaceActivity
import com.soldaria.ben.activities.StoreProducts
import com.soldaria.ben.fragments.OrdersFragment
import com.soldaria.ben.global.EditTextDialog
import com.soldaria.ben.helpers.AppValue
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.models.Store
import com.soldaria.ben.services.MyFirebaseMessagingService
import com.soldaria.ben.utils.AppStatus
import com.soldaria.ben.utils.BenApp
import com.soldaria.ben.utils.getUserString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import stubs.gms.Device
import stubs.gms.MemoryMap
import stubs.gms.ShadowPlacesGeocoder
import stubs.server.State
import stubs.start.Host
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * JUnit runs this after each test, even a failing one.
     */
    @After fun close() = Back.close()

    /**
     * Texts of two messages the server holds for the customer; rows are found by these texts.
     */
    private val promo = "¡2x1 en pizzas en Pizzería Don Gino!"
    private val notice = "Bienvenida a Ben, ya puedes pedir a domicilio"

    private fun list(a: Activity, id: Int) = Back.list(a, id)

    /**
     * Tapping the promotion opens StoreProducts for Pizzería Don Gino and marks message 1 seen on
     * the server. Hiding message 3 removes only its row and leaves it unseen, so hiding does not
     * count as opening.
     */
    @Test fun messagesOpenTheirStoreAndHideOnTheServer() {
        val main = Back.launch()
        Back.tab(main, R.id.navigation_messages)
        val messages = list(main, R.id.messages_rv)
        // shows gets a lambda rather than a list, so the rows can be read again on each check.
        Back.shows({ Back.scrolled(messages) }, promo, notice, "Tienes $20 de bonificación en Taquería El Güero")
        Back.row(messages, promo).performClick()
        val store = Host.next(main) as StoreProducts
        assertEquals("Pizzería Don Gino", (store.intent.getSerializableExtra("STORE_KEY") as Store).nombre)
        // MessagesHelper enqueues the seen call without waiting, so the server's visto changes
        // later, hence the wait.
        assertTrue(Host.runUntil { State.messages.first { it.id == 1 }.visto })

        Back.row(messages, notice).findViewById<View>(R.id.mc_btn_action).performClick()
        Back.popupItem("Eliminar")
        assertTrue(Host.runUntil { State.messages.first { it.id == 3 }.oculto })
        // Two rows remain, the promotion and the bonus; the bonus is matched by its prefix.
        assertEquals(2, Back.scrolled(messages).count { it == promo || it.startsWith("Tienes") })
        assertFalse(Back.scrolled(messages).contains(notice))
        // Message 3 was hidden without being opened, so visto stays false.
        assertFalse(State.messages.first { it.id == 3 }.visto)
    }

    /**
     * Of two orders, only the one advanced to state 5 is listed under Mis Órdenes. Logging out
     * through the dialog's negative button drops the session on the server and leaves a single
     * sign-in row.
     */
    @Test fun theAccountListsMyOrdersAndLogsOut() {
        val main = Back.launch()
        val (delivered, waiting) = Back.order() to Back.order()
        Back.advance(delivered, 5)
        Back.tab(main, R.id.navigation_account)
        val rows = list(main, R.id.accoutn_rv)
        Back.shows({ Back.scrolled(rows) }, "Ana López Ruiz", "cliente@ben.test", "Mis Órdenes", "Cerrar sesión")
        // A plain customer gets no business rows.
        assertFalse(Back.scrolled(rows).contains("Estado del Servicio"))
        Back.row(rows, "Mis Órdenes").performClick()
        val mine = list(Host.next(main) as MyOrdersActivity, R.id.my_orders_rv)
        Back.shows({ Back.scrolled(mine) }, "Orden: #${delivered.clave}")
        assertFalse(Back.scrolled(mine).contains("Orden: #${waiting.clave}"))

        Back.row(rows, "Cerrar sesión").performClick()
        (Back.dialog() as android.app.AlertDialog).getButton(Dialog.BUTTON_NEGATIVE).performClick()
        Back.shows({ Back.scrolled(rows) }, "Crear cuenta o iniciar sesión")
        // A logged-out account tab holds exactly one row.
        assertEquals(1, rows.adapter!!.itemCount)
        assertFalse(UserHelper.user.isValid())
        // The session keyed by the customer's token is gone from the server, not only from the
        // app.
        assertFalse(State.sessions.containsKey("cliente-token-0001"))
    }

    /**
     * A manager sees the business section and its three rows; a launch with role none sees only
     * the sign-in row, and nothing else.
     */
    @Test fun rowsGoByRole() {
        val manager = Back.launch(Back.MANAGER)
        Back.tab(manager, R.id.navigation_account)
        Back.shows({ Back.scrolled(list(manager, R.id.accoutn_rv)) }, "OPCIONES DE MIS NEGOCIOS", "Estado del Servicio", "Pedidos", "Mis Repartos")
        Back.close()
        val guest = Back.launch("none")
        Back.tab(guest, R.id.navigation_account)
        Back.shows({ Back.scrolled(list(guest, R.id.accoutn_rv)) }, "Crear cuenta o iniciar sesión")
        assertEquals(1, list(guest, R.id.accoutn_rv).adapter!!.itemCount)
    }

    /**
     * NATIVE graphics mode lets real bitmaps be decoded, so the uploaded image's size can be
     * checked.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theProfileChangesNamesAndPhotoOnTheServer() {
        val main = Back.launch()
        Back.tab(main, R.id.navigation_account)
        // Waits for rows before tapping, since row lookup on an empty list would find nothing.
        Host.runUntil { list(main, R.id.accoutn_rv).adapter!!.itemCount > 0 }
        Back.row(list(main, R.id.accoutn_rv), "cliente@ben.test").performClick()
        val edit = Host.next(main) as EditProfileActivity
        // rename taps Nombre, waits for the EditTextDialog tagged edit, types and presses OK. The
        // dialog sets its OK listener in onStart, so the click runs that check instead of closing
        // the dialog.
        fun rename(to: String) {
            Back.row(list(edit, R.id.edit_profile_rv), "Nombre").performClick()
            fun shown() = edit.supportFragmentManager.findFragmentByTag("edit") as EditTextDialog?
            Host.runUntil { shown()?.dialog?.isShowing == true }
            shown()!!.editText.setText(to)
            (shown()!!.dialog as android.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        }
        // Al is refused and the app shows a message, while Mariana reaches both the list and the
        // server's user 1.
        rename("Al")
        assertTrue(Back.texts().contains("Debes escribir un nombre completo"))
        rename("Mariana")
        Back.shows({ Back.scrolled(list(edit, R.id.edit_profile_rv)) }, "Mariana")
        assertEquals("Mariana", State.user(1)!!.nombre)

        // Item 0 of the photo dialog picks from the gallery, so an ACTION_PICK intent is started
        // for a result.
        Back.row(list(edit, R.id.edit_profile_rv), "Cambiar foto").findViewById<View>(R.id.phc_btn).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val pick = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // A 40 by 30 PNG is written to the cache and handed back as the pick result by its file
        // Uri.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "foto.png")
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Once the edit screen finishes, the server's image key for user 1 starts with photo_1_,
        // and its stored bytes still decode as 40 by 30.
        assertTrue(Host.runUntil { edit.isFinishing })
        val key = State.user(1)!!.imagen!!
        assertTrue(key.startsWith("photo_1_"))
        val img = ImageIO.read(State.images[key]!!.bytes.inputStream())
        assertEquals(40 to 30, img.width to img.height)
        // The app's own user now points to the server's /img/ path for that key.
        assertTrue(UserHelper.user.imagen!!.imagen.endsWith("/img/$key"))

        // The camera app hands its picture back as a Bitmap in "data", once the user grants the camera
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        // A second edit screen is opened from the account row; with the camera denied, item 1 asks
        // for the permission first.
        Back.row(list(main, R.id.accoutn_rv), "cliente@ben.test").performClick()
        val again = Host.next(main) as EditProfileActivity
        Back.row(list(again, R.id.edit_profile_rv), "Cambiar foto").findViewById<View>(R.id.phc_btn).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // The request code the activity used is passed back to onRequestPermissionsResult as the
        // system would, and then ACTION_IMAGE_CAPTURE is started.
        val asked = shadowOf(again).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        again.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val camera = shadowOf(again).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The 20 by 10 bitmap under data is uploaded, as the size read back from the server shows.
        shadowOf(again).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)))
        assertTrue(Host.runUntil { again.isFinishing })
        val shot = ImageIO.read(State.images[State.user(1)!!.imagen!!]!!.bytes.inputStream())
        assertEquals(20 to 10, shot.width to shot.height)
    }

    /**
     * Adds Oficina from a map point, checks the description rule, renames the address and deletes
     * it, then finds that Mi Casa cannot be deleted.
     */
    @Test fun aPointPickedOnTheMapIsSavedEditedAndDeleted() {
        var main = Back.launch()
        // places reads the current main each time it runs, so it still works after saved reopens
        // the app.
        fun places(): RecyclerView {
            shadowOf(main).clickMenuItem(R.id.n_location)
            return list(Host.next(main) as LocationsActivity, R.id.al_places_rv)
        }
        fun menu(place: String, item: String): RecyclerView = places().also {
            Back.row(it, place).findViewById<View>(R.id.pc_action_more).performClick()
            Back.popupItem(item)
        }
        /** Saving closes every screen of the app (finishAffinity): the user opens it again. */
        fun saved(save: SavePlaceActivity) {
            assertTrue(Host.runUntil { save.isFinishing })
            Back.close()
            main = Back.open()
        }
        // The list's context is the LocationsActivity it is shown in.
        val first = places().context as Activity
        assertTrue(Back.scrolled(list(first, R.id.al_places_rv)).contains("Mi Casa"))
        shadowOf(first).clickMenuItem(R.id.add_button)
        val map = Host.next(first) as MapPlaceActivity
        val shown = MemoryMap.shown.last()
        // The map camera first centres on Host's device position.
        assertTrue(Host.runUntil { shown.camera.target == LatLng(Host.lat, Host.lng) })
        // A geocoder result is registered for the point the camera then moves to, which fills the
        // street field with Calle Durango 200.
        ShadowPlacesGeocoder.addPlace(19.4150, -99.1700, "Calle Durango 200")
        shown.camera = CameraPosition(LatLng(19.4150, -99.1700), 16f, 0f, 0f)
        map.findViewById<View>(R.id.amp_save_point).performClick()
        val save = Host.next(map) as SavePlaceActivity
        fun field(id: Int) = save.findViewById<EditText>(id)
        assertEquals("Calle Durango 200", field(R.id.asp_street).text.toString())
        field(R.id.asp_name).setText("Oficina")
        field(R.id.asp_col).setText("Roma Sur")
        field(R.id.asp_cp).setText("06760")
        field(R.id.asp_desc).setText("Portón negro")
        // Portón negro is refused with an error on the description field; the longer text is then
        // accepted.
        save.findViewById<View>(R.id.sp_save_address_btn).performClick()
        assertNotNull(field(R.id.asp_desc).error)
        field(R.id.asp_desc).setText("Portón negro junto a la farmacia")
        save.findViewById<View>(R.id.sp_save_address_btn).performClick()
        saved(save)
        val office = State.user(1)!!.direcciones.single { it.nombre == "Oficina" }
        // The street comes from the geocoder and the latitude from the camera target.
        assertEquals("Calle Durango 200" to 19.4150, office.calle to office.latitud)

        // Edited and saved before the device's first fix: the user pans to it
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        // The menu's Editar opens the map with no last known location, and the camera is placed by
        // hand.
        val edit = Host.next(menu("Oficina", "Editar").context as Activity) as MapPlaceActivity
        MemoryMap.shown.last().camera = CameraPosition(LatLng(19.4150, -99.1700), 16f, 0f, 0f)
        edit.findViewById<View>(R.id.amp_save_point).performClick()
        val rename = Host.next(edit) as SavePlaceActivity
        // The device position arrives only once the save screen is open, and the save still
        // completes.
        Device.moveTo(Host.lat, Host.lng)
        rename.findViewById<EditText>(R.id.asp_name).setText("Mi Oficina")
        rename.findViewById<View>(R.id.sp_save_address_btn).performClick()
        saved(rename)
        // The id and the list order are kept, so editing updated the address instead of adding a
        // second one.
        assertEquals(listOf(1 to "Mi Casa", office.id to "Mi Oficina"), State.user(1)!!.direcciones.map { it.id to it.nombre })

        val rows = menu("Mi Oficina", "Eliminar")
        // The row disappears once the server's reply with the new list arrives.
        assertTrue(Host.runUntil { !Back.scrolled(rows).contains("Mi Oficina") })
        assertEquals(listOf("Mi Casa"), State.user(1)!!.direcciones.map { it.nombre })
        Back.row(rows, "Mi Casa").findViewById<View>(R.id.pc_action_more).performClick()
        Back.popupItem("Eliminar")
        // Mi Casa is in use, so the server refuses and its message is shown, and the server still
        // holds one address.
        Back.shows({ Back.texts() }, "Esta dirección está siendo usada actualmente y no puede ser eliminada.")
        assertEquals(1, State.user(1)!!.direcciones.size)
    }

    /**
     * A manager launched without a saved address gets the NewAddressModal; its button opens the
     * map to add one.
     */
    @Test fun withoutAnAddressTheAppAsksForOne() {
        val main = Back.launch(Back.MANAGER)
        val modal = main.supportFragmentManager.findFragmentByTag("NewAddressModal") as DialogFragment
        modal.requireView().findViewById<View>(R.id.maa_btn).performClick()
        assertTrue(Host.next(main) is MapPlaceActivity)
    }

    /**
     * A new push token is stored under TOKEN_FOR_PUSH and registered on the server for user 1 with
     * os Android. A tapped order push then opens the Orders tab, whether the app is in front or
     * closed.
     */
    @Test fun aNewPushTokenIsRegisteredAndAPushOpensItsTab() {
        val main = Back.launch()
        val token = Device.newToken()
        // The wait gives the app time to store the token; the assert after it reports a clear
        // value if it never arrives.
        Host.runUntil { main.getUserString(AppValue.TOKEN_FOR_PUSH) == token }
        assertEquals(token, main.getUserString(AppValue.TOKEN_FOR_PUSH))
        assertTrue(State.pushTokens.any { it.token == token && it.userId == 1 && it.os == "Android" })
        /** A push arrives and is tapped: it opens [via], and so MainBen on the Orders tab. */
        fun tapped(body: String, via: Class<*>) {
            Device.push("Ben", body, "order_changed")
            // Exactly one notification is posted, and its content intent names the screen to open.
            // The push type order_changed arrives in that intent as ORDER_CHANGED.
            val n = shadowOf(main.getSystemService(NotificationManager::class.java)).allNotifications.single()
            assertEquals(body, shadowOf(n).contentText)
            val intent = shadowOf(n.contentIntent).savedIntent
            assertEquals(via.name to "ORDER_CHANGED", intent.component!!.className to intent.getStringExtra(MyFirebaseMessagingService.NOTI_KEY_TYPE))
            var opened = Back.build(via.asSubclass(Activity::class.java), intent).get()
            // When the intent opens MainActivity, that screen goes on to MainBen.
            if (opened !is MainBen) opened = Back.next(opened) as MainBen
            assertEquals(R.id.navigation_orders, opened.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
            assertTrue(Host.runUntil { opened.supportFragmentManager.fragments.any { it is OrdersFragment } })
        }
        Back.dialogOver(main) // the app pauses under a system dialog, and resumes
        tapped("Tu orden va en camino", MainBen::class.java) // the app in front
        Back.close()
        // Once the app is closed, BenApp reports BACKGROUND, so the next push goes through
        // MainActivity.
        assertTrue(Host.runUntil { BenApp.appStatus == AppStatus.BACKGROUND })
        tapped("Tu orden fue entregada", MainActivity::class.java) // the app left: through its launcher screen
    }
}
