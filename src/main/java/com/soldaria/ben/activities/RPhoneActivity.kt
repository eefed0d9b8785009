/*
 * Asks for a phone number twice, along with a country code. Once both entries agree, it saves the
 * code and number into the shared LoginHelper.user and asks LoginHelper whether the number is
 * known. The reply decides the next screen: an error shows an alert, a positive line count opens
 * LoginActivity with the number, and zero starts registration at RNamesActivity. Both screens are
 * started for a result with CODES.ON_LOGIN_END.
 */
package com.soldaria.ben.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker
import com.soldaria.ben.R
import com.soldaria.ben.helpers.LoginHelper
import com.soldaria.ben.utils.CODES
import com.soldaria.ben.utils.alert
import com.soldaria.ben.utils.showLoading

class RPhoneActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rphone)
        setInitialData()
        setTargets()

    }

    private fun setTargets() {
        val btn : Button = findViewById(R.id.rp_btn)
        btn.setOnClickListener {
            validatePhone()
        }

    }

    private fun validatePhone() {
        // variable para el textinputtext
        var txt : TextInputEditText

        // Both fields are cleared of old errors before any check, so only the current failure is
        // shown.
        txt = findViewById(R.id.rp_phone_one)
        txt.error = null

        txt = findViewById(R.id.rp_phone_two)
        txt.error = null

        txt = findViewById(R.id.rp_phone_one)
        var phone_one = txt.text.toString()

        // Only the trimmed length is checked: " 5512345678 " passes, while a nine-character entry
        // is rejected.
        if(phone_one.trim().length != 10){
            // mostrar error
            txt = findViewById(R.id.rp_phone_one)
            txt.error = "Debes escribir un número de 10 dígitos"
            txt = findViewById(R.id.rp_phone_one)
            txt.requestFocus()
            return
        }

        // traer el input del telefono uno
        txt = findViewById(R.id.rp_phone_one)
        phone_one = txt.text.toString().trim()

        txt = findViewById(R.id.rp_phone_two)
        val phone_two = txt.text.toString()

        // The trimmed first number is compared with the trimmed second, so spaces around either
        // entry don't cause a mismatch.
        if(phone_one != phone_two.trim()){
            // validar que coincidan
            txt = findViewById(R.id.rp_phone_two)
            txt.error = "Los números no coinciden"
            txt = findViewById(R.id.rp_phone_two)
            txt.requestFocus()
            return
        }
        // todo esta bien, se validaron todos
        // guarda el phone y el area phone

        LoginHelper.user.code = findViewById<CountryCodePicker>(R.id.country_code).selectedCountryCode

        // set phone
        LoginHelper.user.phone = findViewById<TextInputEditText>(R.id.rp_phone_one).text.toString().trim()

        // activar los loading
        val progress = showLoading("Validando número...")

        Log.d("RPHONE", LoginHelper.user.areaPhone)

        // The code and phone are stored before this call, which is passed only the callback. The
        // callback closes the loading dialog before looking at the result.
        LoginHelper.validatePhoneNumber { lines, error ->

            progress?.dismiss()

            // An error takes priority over the count. A negative count with no error matches no
            // branch and leaves the user on this screen.
            if(error != null) {
                // mostrar mensaje del error
                alert(error)
            } else if(lines > 0) {
                // todo bien encontro lineas con el numero

                // enviar al login con el phone
                val intent = Intent(this, LoginActivity::class.java)
                // The number is read again from the field and trimmed, so it matches the value
                // saved in LoginHelper.user.phone.
                intent.putExtra("PHONE_KEY", findViewById<TextInputEditText>(R.id.rp_phone_one).text.toString().trim())
                startActivityForResult(intent, CODES.ON_LOGIN_END)
            } else if(lines == 0) {
                // enviar al registro
                val intent = Intent(this, RNamesActivity::class.java)
                startActivityForResult(intent, CODES.ON_LOGIN_END)
            }

        }



    }

    private fun setInitialData() {
    }
}
