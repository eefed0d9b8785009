/*
 * Runs one registration step: it checks that both e-mail fields hold the same valid address,
 * stores it on LoginHelper.user, asks LoginHelper whether it is already in use and, if it is free,
 * opens RPasswordActivity.
 */
package com.soldaria.ben.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.soldaria.ben.R
import com.soldaria.ben.helpers.LoginHelper
import com.soldaria.ben.utils.alert
import com.soldaria.ben.utils.isValidEmail
import com.soldaria.ben.utils.showLoading
import kotlinx.android.synthetic.main.activity_remail.*

class REmailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remail)
        setTargets()
    }

    private fun setTargets() {
        re_btn.setOnClickListener { validateEmails() }
    }

    private fun validateEmails() {
        // Errors from the last attempt are cleared first, so only the current failure is shown.
        re_email_one.error = null
        re_email_two.error = null
        val e1 = re_email_one.text.toString().trim()
        val e2 = re_email_two.text.toString().trim()
        if (!e1.isValidEmail()) {
            re_email_one.error = "Correo electrónico invalido"
            re_email_one.requestFocus()
            return
        }
        // Both values are compared after trimming, and only the first one is format-checked, since
        // equality covers the second.
        if (e1 != e2) {
            re_email_two.error = "Los correos no coinciden"
            re_email_two.requestFocus()
            return
        }

        val dialog = showLoading("Validando e-mail...")
        // The address is set on the shared user before the check, so it stays there even when the
        // check reports it as used.
        LoginHelper.user.email = e1
        LoginHelper.validateEmail { used, error ->
            dialog?.dismiss()
            if (error != null) {
                alert(error)
            } else if (used) {
                alert("Este correo electrónico ya está siendo usado")
            } else {
                goPwd()
            }
        }
    }

    private fun goPwd() {
        val intent = Intent(this, RPasswordActivity::class.java)
        startActivity(intent)
    }

}
