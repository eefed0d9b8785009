/*
 * Collects a first name and last names for registration and checks that each is at least three
 * characters after trimming. Only when both pass does it copy them into the shared
 * LoginHelper.user and open REmailActivity. The check runs again on every tap of na_btn.
 */
package com.soldaria.ben.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.soldaria.ben.R
import com.soldaria.ben.helpers.LoginHelper

class RNamesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rnames)
        setTargets()

    }

    private fun setTargets() {
        val btn : Button = findViewById(R.id.na_btn)
        btn.setOnClickListener {
            validateNames()
        }

    }

    private fun validateNames() {
        var txt : TextInputEditText = findViewById(R.id.rn_name)

        var name = txt.text.toString().trim()
        txt = findViewById(R.id.rn_last_name)

        val last_name : String = txt.text.toString().trim()
        // Errors from an earlier tap are cleared before checking, so only the field that fails
        // this time shows a message.
        txt = findViewById(R.id.rn_name)
        txt.error = null
        txt = findViewById(R.id.rn_last_name)
        txt.error = null

        // Fields are checked in order and the first failure returns: a two-letter name such as
        // "Al" flags rn_name even if the last names are also too short.
        if(name.length < 3) {
            txt = findViewById(R.id.rn_name)
            txt.error = "Escribe un nombre valido"
            txt = findViewById(R.id.rn_name)
            txt.requestFocus()
            return
        }

        if(last_name.length < 3) {
            txt = findViewById(R.id.rn_last_name)
            txt.error = "Escribe tus apellidos"
            txt = findViewById(R.id.rn_last_name)
            txt.requestFocus()
            return
        }

        // User data is written only after both checks pass, so a rejected tap leaves
        // LoginHelper.user unchanged.
        LoginHelper.user.name = name
        LoginHelper.user.last_name = last_name
        val intent = Intent(this, REmailActivity::class.java)
        startActivity(intent)

    }

}
