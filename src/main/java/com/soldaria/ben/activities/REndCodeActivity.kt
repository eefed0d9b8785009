package com.soldaria.ben.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.soldaria.ben.R
import com.soldaria.ben.helpers.AppValue
import com.soldaria.ben.helpers.LoginHelper
import com.soldaria.ben.utils.alert
import com.soldaria.ben.utils.setUserString
import com.soldaria.ben.utils.showLoading
import com.soldaria.ben.utils.showMessage
import com.soldaria.ben.utils.showSuccessAlert
import kotlinx.android.synthetic.main.activity_rend_code.*

class REndCodeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rend_code)
        setData()
        // The code is sent as soon as the screen opens, not again when it is recreated (e.g. on
        // rotation). The button re-sends it on request.
        if (savedInstanceState == null) sendSMS()
    }

    // Back navigation is blocked while the verification code is pending
    override fun onBackPressed() {
        showMessage("Esperando código de validación")
    }

    private fun setData() {
        rend_phone.text = LoginHelper.user.phone
        rend_btn.setOnClickListener { validatePhoneCode() }
        rend_send_sms.setOnClickListener { sendSMS() }
    }

    private fun sendSMS() {
        val dialog = showLoading("Enviando código de verificación...")
        LoginHelper.sendSMS { success, error ->
            dialog?.dismiss()
            if (error != null) {
                alert(error)
            } else if (success) {
                alert("Hemos enviado un código de verificación al número celular ingresado")
            } else {
                alert("Error al enviar código de verificación")
            }
        }
    }

    private fun validatePhoneCode() {
        rend_code.error = null
        val code = rend_code.text.toString().trim()
        // Only a 4-character string that parses as an Int is sent for checking. Anything else sets
        // the field error without a request.
        if (code.length == 4 && code.toIntOrNull() != null) {
            val dialog = showLoading("Válidando código...")
            LoginHelper.validateCode(code) { success, error ->
                dialog?.dismiss()
                if (error != null) {
                    alert(error)
                } else if (!success) {
                    alert("Código incorrecto")
                } else {
                    // Registration runs only after the server accepts the code.
                    registerUser()
                }
            }
        } else {
            rend_code.error = "Debes ingresar el código de 4 dígitos que enviamos vía SMS a tu teléfono celular"
        }
    }

    private fun registerUser() {
        val dialog = showLoading("Registrando usuario...")
        LoginHelper.registerUser { success, token, error ->
            dialog?.dismiss()
            if (error != null) {
                alert(error)
            } else if (!success) {
                alert("Error al registrar usuario")
            } else {
                // The token is saved before leaving so that later screens find the user logged in.
                setUserString(AppValue.TOKEN, token)
                goMain()
            }
        }
    }

    private fun goMain() {
        showSuccessAlert("Felicidades, has creado tu cuenta con éxito, ahora puedes continuar y enviar tu orden") {
            // finishAffinity closes the registration steps below this one, down to the chooser
            // (LoginAction, of another affinity), which closes as their result reaches it; the
            // user is back on the screen that asked to sign up.
            finishAffinity()
        }
    }

}
