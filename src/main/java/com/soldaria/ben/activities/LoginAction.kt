package com.soldaria.ben.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.soldaria.ben.R
import com.soldaria.ben.utils.CODES
import kotlinx.android.synthetic.main.activity_login_action.*

/**
  * Actividad simple que define las opciones de inicio de sesión y registro
  */
class LoginAction : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_action)

        onButtonTargets()

    }

    /**
      * Define el comportamiento de los botones
      */
    private fun onButtonTargets() {


        //accion del boton no por ahora
        btnNotNow.setOnClickListener {
            //cerramos esta actividad
            finishAffinity()
        }

        //accion para iniciar el registro
        btnCreateAccount.setOnClickListener {

            //vamos a la actividad de registro de numero telefonico
            val auth =  Intent(
                this,
                RPhoneActivity::class.java)
            // Register and login share ON_LOGIN_END, so onActivityResult closes this chooser
            // whichever of them returns.
            startActivityForResult(auth, CODES.ON_LOGIN_END)
        }

        //accion para inicio de sesion
        btn_login.setOnClickListener {

            // Login opens for a result too, so returning from it never lands back on these
            // options.
            val loginInt = Intent(this, LoginActivity::class.java)
            startActivityForResult(loginInt, CODES.ON_LOGIN_END)
        }


    }

    /**
     * Cierra la actividad si termina la llamada de alguna de las actividades siguientes,
     * es decir, el resultado de la actividad de inicio de session o registro
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is checked: any result code, including a cancel via back, finishes
        // this screen.
        if(requestCode == CODES.ON_LOGIN_END)
            finish()
    }

}
