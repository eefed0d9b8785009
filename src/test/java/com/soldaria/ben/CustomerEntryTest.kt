/*
 * Tests how a customer gets into the app, driven the way a person would drive it: Host.boot sets
 * the stored session, the Back helpers open screens, type, tap and read alerts, and the stub
 * server's State is checked afterwards. Each test boots first, because the screens read the stored
 * token and seed data when they open. Back.next and Back.open keep every activity they build, and
 * close releases them after each test.
 */
package com.soldaria.ben

import android.app.Activity
import android.widget.TextView
import com.soldaria.ben.Back.alertText
import com.soldaria.ben.Back.next
import com.soldaria.ben.Back.okAlert
import com.soldaria.ben.Back.open
import com.soldaria.ben.Back.tap
import com.soldaria.ben.activities.LoginAction
import com.soldaria.ben.activities.LoginActivity
import com.soldaria.ben.activities.MainActivity
import com.soldaria.ben.activities.MainBen
import com.soldaria.ben.activities.REmailActivity
import com.soldaria.ben.activities.REndCodeActivity
import com.soldaria.ben.activities.RNamesActivity
import com.soldaria.ben.activities.RPasswordActivity
import com.soldaria.ben.activities.RPhoneActivity
import com.soldaria.ben.activities.SendEmailRP
import com.soldaria.ben.helpers.OrderLocationHelper
import com.soldaria.ben.helpers.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.State
import stubs.start.Host

/**
 * Sets the field's text directly, without key events, so input validation only runs when a button
 * is tapped.
 */
private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
/**
 * Returns null when the field shows no error, so a comparison with an expected message fails
 * clearly.
 */
private fun Activity.error(id: Int) = findViewById<TextView>(id).error?.toString()
/**
 * Returns the session token the app has saved under "USER"/"TOKEN", or null if none is saved.
 */
private fun token() = RuntimeEnvironment.getApplication().getSharedPreferences("USER", 0).getString("TOKEN", null)

@RunWith(RobolectricTestRunner::class)
class CustomerEntryTest {
    // Closes the tracked activities in reverse order of opening, so a test's screens do not stay
    // open into the next test.
    @After fun close() = Back.close()

    @Test fun launchWithASessionOpensHomeAtTheNearestSavedAddress() {
        Host.boot("cliente-token-0001")
        val main = next(open(MainActivity::class.java))
        assertTrue(main is MainBen)
        assertTrue(Host.runUntil { Host.texts(main!!).containsAll(listOf("PROMOCIONES", "CATEGORÍAS", "Restaurantes")) })
        // Id 1 is the seed's user for this token. The action bar title and the current address
        // below both come from that user's saved address with id 1.
        assertEquals(1, UserHelper.user.id)
        assertEquals("Mi Casa", (main as MainBen).supportActionBar!!.title)
        assertEquals(1, OrderLocationHelper.currentAddress!!.id)
    }

    @Test fun launchWithoutATokenTakesTheGuestPathToHome() {
        // With no token, the launch takes the guest path, so no user is valid and the location
        // comes from the device's current position.
        Host.boot(null)
        val main = next(open(MainActivity::class.java))
        assertTrue(main is MainBen)
        assertTrue(Host.runUntil { Host.texts(main!!).containsAll(listOf("CATEGORÍAS", "Restaurantes", "Farmacias")) })
        assertTrue(!UserHelper.user.isValid())
        assertEquals("Ubicación actual", (main as MainBen).supportActionBar!!.title)
        assertEquals("Calle Orizaba 101", OrderLocationHelper.currentAddress!!.calle)
    }

    @Test fun theChooserOpensLoginOrSignUpAndClosesAfterEither() {
        Host.boot()
        val chooser = open(LoginAction::class.java)
        tap(chooser, "Iniciar sesión")
        // Back.next consumes the started intent, so the next check reads only the activity started
        // by "Crear cuenta".
        assertTrue(next(chooser) is LoginActivity)
        tap(chooser, "Crear cuenta")
        val next = shadowOf(chooser).nextStartedActivityForResult
        assertEquals(RPhoneActivity::class.java.name, next.intent.component!!.className)
        // Sign-up is started for a result, and even a cancelled result closes the chooser.
        shadowOf(chooser).receiveResult(next.intent, Activity.RESULT_CANCELED, null)
        assertTrue(chooser.isFinishing)
        val other = open(LoginAction::class.java)
        tap(other, "No por ahora")
        assertTrue(other.isFinishing)
    }

    @Test fun loginChecksItsFieldsThenSignsInWithThePhone() {
        Host.boot()
        val login = open(LoginActivity::class.java)
        val (email, pwd) = R.id.email to R.id.password
        tap(login, "Iniciar sesión")
        assertEquals(login.getString(R.string.error_field_required), login.error(email))
        login.type(email, "cliente"); login.type(pwd, "corta"); tap(login, "Iniciar sesión")
        assertEquals(login.getString(R.string.error_invalid_email), login.error(email))
        assertEquals(login.getString(R.string.error_invalid_password), login.error(pwd))
        // A ten-digit phone number is accepted in the email field. The empty password then fails
        // with the incorrect-password message rather than the invalid one.
        login.type(email, "5511111111"); login.type(pwd, ""); tap(login, "Iniciar sesión")
        assertEquals(login.getString(R.string.error_incorrect_password), login.error(pwd))
        login.type(pwd, "cliente999"); tap(login, "Iniciar sesión")
        // A wrong password is rejected by the server, shown as a toast, and the screen stays open.
        assertTrue(Host.runUntil { ShadowToast.getTextOfLatestToast() == "Usuario o contraseña incorrectos" })
        assertTrue(!login.isFinishing)
        login.type(pwd, "cliente123"); tap(login, "Iniciar sesión")
        assertTrue(Host.runUntil { login.isFinishing })
        assertEquals(1, UserHelper.user.id)
        // Checks that the token the app saved maps, on the server, to the same user the app now
        // holds.
        assertEquals(1, State.userByToken(token())!!.id)
    }

    @Test fun signUpRegistersANewPhoneAfterTheSmsCode() {
        Host.boot()
        val phone = open(RPhoneActivity::class.java)
        phone.type(R.id.rp_phone_one, "5511111111"); phone.type(R.id.rp_phone_two, "5511111112"); tap(phone, "Continuar")
        assertEquals("Los números no coinciden", phone.error(R.id.rp_phone_two))
        phone.type(R.id.rp_phone_two, "5511111111"); tap(phone, "Continuar")
        // A phone number that is already registered opens another screen with the number filled
        // into its email field. The phone screen itself stays usable.
        val known = next(phone)!!
        assertEquals("5511111111", known.findViewById<TextView>(R.id.email).text.toString())
        phone.type(R.id.rp_phone_one, "5544444444"); phone.type(R.id.rp_phone_two, "5544444444"); tap(phone, "Continuar")
        val names = next(phone) as RNamesActivity
        // "Al" is rejected as too short, while "Berta" passes.
        names.type(R.id.rn_name, "Al"); tap(names, "Continuar")
        assertEquals("Escribe un nombre valido", names.error(R.id.rn_name))
        names.type(R.id.rn_name, "Berta"); names.type(R.id.rn_last_name, "Núñez Soto"); tap(names, "Continuar")
        val email = next(names) as REmailActivity
        email.type(R.id.re_email_one, "cliente@ben.test"); email.type(R.id.re_email_two, "cliente@ben.test"); tap(email, "Continuar")
        assertEquals("Este correo electrónico ya está siendo usado", alertText())
        email.type(R.id.re_email_one, "berta@ben.test"); email.type(R.id.re_email_two, "berta@ben.test"); tap(email, "Continuar")
        val pwd = next(email) as RPasswordActivity
        pwd.type(R.id.rp_pwd_one, "berta1"); pwd.type(R.id.rp_pwd_two, "berta2"); tap(pwd, "Continuar")
        assertEquals("Las contraseñas no coinciden", pwd.error(R.id.rp_pwd_two))
        pwd.type(R.id.rp_pwd_two, "berta1"); tap(pwd, "Continuar")
        val code = next(pwd) as REndCodeActivity
        assertEquals("Hemos enviado un código de verificación al número celular ingresado", alertText())
        // The server stores the code under the number with 52 prefixed, so 5544444444 becomes
        // 525544444444.
        val sms = State.smsCode("525544444444")!!
        // Picks a code that always differs from the real one: 4321 when the real code is 1234,
        // otherwise 1234.
        code.type(R.id.rend_code, if (sms == "1234") "4321" else "1234"); tap(code, "Validar código")
        assertEquals("Código incorrecto", alertText())
        code.type(R.id.rend_code, sms); tap(code, "Validar código")
        assertTrue(alertText().startsWith("Felicidades"))
        // The activity only finishes once the success alert is acknowledged.
        okAlert()
        assertTrue(code.isFinishing)
        val user = State.userByToken(token())!!
        // The new user is stored with the prefixed phone and with the name without the last names.
        assertEquals(listOf("berta@ben.test", "525544444444", "Berta"), listOf(user.email, user.telefono, user.nombre))
        assertEquals(user.id, UserHelper.user.id)
    }

    @Test fun passwordRecoveryChecksTheAddressAndShowsTheServersAnswer() {
        Host.boot()
        val rp = open(SendEmailRP::class.java)
        // "cliente@" is rejected locally, before any request is made.
        rp.type(R.id.email, "cliente@"); tap(rp, "Recuperar contraseña")
        assertEquals("Debes ingresar un correo electrónico válido.", alertText())
        rp.type(R.id.email, "nadie@ben.test"); tap(rp, "Recuperar contraseña")
        assertEquals("No existe una cuenta con ese correo", alertText())
        rp.type(R.id.email, "cliente@ben.test"); tap(rp, "Recuperar contraseña")
        assertTrue(alertText().startsWith("Te enviamos un correo a cliente@ben.test"))
        okAlert()
        // A finished recovery leaves a reset token on the server keyed by the email.
        assertTrue(rp.isFinishing && State.resetTokens.containsKey("cliente@ben.test"))
    }
}
