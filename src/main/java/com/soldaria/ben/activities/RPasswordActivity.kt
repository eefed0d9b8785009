/*
 * Takes a password and its confirmation and requires the trimmed first entry to be at least six
 * characters and both entries to match. It then saves the password to the shared LoginHelper.user
 * and opens REndCodeActivity.
 */
package com.soldaria.ben.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.soldaria.ben.R
import com.soldaria.ben.helpers.LoginHelper

class RPasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rpassword)
        val btn : Button = findViewById(R.id.rp_btn)
        btn.setOnClickListener {
            validatePwd()
        }
    }

    private fun validatePwd() {
        var txt : TextInputEditText = findViewById(R.id.rp_pwd_one)
        val pwd1 = txt.text.toString().trim()
        txt = findViewById(R.id.rp_pwd_two)
        val pwd2 = txt.text.toString().trim()

        // Old error messages are cleared first, so a field that has been corrected stops showing
        // its error.
        txt = findViewById(R.id.rp_pwd_one)
        txt.error = null
        txt = findViewById(R.id.rp_pwd_two)
        txt.error = null
        // Length is checked before matching, so "abc" typed twice fails here on rp_pwd_one, not on
        // the match check.
        if(pwd1.length < 6){
            txt = findViewById(R.id.rp_pwd_one)
            txt.error = "La contraseña debe ser al menos de 6 caracteres"
            txt = findViewById(R.id.rp_pwd_one)
            txt.requestFocus()
            return
        }

        // Both values were trimmed, so "secret1 " and "secret1" count as equal.
        if(pwd1 != pwd2){
            txt = findViewById(R.id.rp_pwd_two)
            txt.error = "Las contraseñas no coinciden"
            txt = findViewById(R.id.rp_pwd_two)
            txt.requestFocus()
            return
        }

        LoginHelper.user.pwd = pwd1

        val intent = Intent(this, REndCodeActivity::class.java)

        startActivity(intent)

    }
}
