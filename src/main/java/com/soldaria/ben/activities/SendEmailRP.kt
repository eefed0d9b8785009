/*
 * Collects an email address, checks it with isValidEmail, and sends it through
 * UserHelper.sendEmailToRP. The callback result's flag chooses between a success alert that
 * carries finish as its action and an error alert built from the result's error text.
 */
package com.soldaria.ben.activities

import android.os.Bundle
import android.widget.AutoCompleteTextView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.soldaria.ben.R
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.utils.isValidEmail
import com.soldaria.ben.utils.showErrorAlert
import com.soldaria.ben.utils.showSuccessAlert
import com.soldaria.ben.utils.showWarningAlert

class SendEmailRP : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_email_rp)
        setTargets()
    }

    private fun setTargets() {
        val btn = findViewById<Button>(R.id.send_email_button)
        btn.setOnClickListener { sendEmail() }
    }

    private fun sendEmail() {
        val email = findViewById<AutoCompleteTextView>(R.id.email)
        val emailToSend = email.text.toString()
        // An invalid address stops here, before any request is made.
        if (!emailToSend.isValidEmail()) {
            showWarningAlert("Debes ingresar un correo electrónico válido.")
            return
        }
        UserHelper.sendEmailToRP(this@SendEmailRP, emailToSend) {
            if (it.flag) {
                showSuccessAlert(it.message) { finish() }
            } else {
                // Assumes error is set whenever flag is false; a null value throws.
                showErrorAlert(it.error!!)
            }
        }
    }
}
