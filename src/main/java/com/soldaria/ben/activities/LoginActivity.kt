package com.soldaria.ben.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.soldaria.ben.R
import com.soldaria.ben.helpers.AppValue
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.services.ServiceBuilder
import com.soldaria.ben.services.UserLogin
import com.soldaria.ben.services.UserService
import com.soldaria.ben.utils.setUserString
import com.soldaria.ben.utils.showMessage
import com.soldaria.ben.utils.toEditable
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A login screen that offers login via email/password.
 */
class LoginActivity : AppCompatActivity() {


    /**
     * @inheritDoc
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        setButtonsTargets()


        // si viene un numero de telefono cargarlo en el EditText del correo
        val phoneNumber  = intent.getStringExtra("PHONE_KEY")

        // The extra is optional; when present the identifier is prefilled and focus moves straight
        // to the password.
        if (phoneNumber != null) {
            email.setText(phoneNumber.toEditable())

            //Establecer el foco al campo contraseña
            password.requestFocus()
        }
    }


    /**
     * Establecer acciones de los botones Iniciar seción y Olvidé mi contraseña
     */
    private fun setButtonsTargets() {

        send_email_button.setOnClickListener {
            attemptLogin()
        }

        forgot_pwd.setOnClickListener{
            val intent = Intent(this, SendEmailRP::class.java)
            startActivity(intent)
        }
    }


    /**
     * Intento de inicio de seción, se valida el numero y la contraseña; si hay algún error se mostrara un mensaje
     * de lo contrario se procede a mandar a llamar al método que hace consulta al servidor
     */
    private fun attemptLogin() {
        email.error = null
        password.error = null

        val phoneNumber = email.text.toString()
        val passWordStr = password.text.toString()

        var cancel = false
        var focusView: View? = null

        // Only a non-empty short password is flagged here; an empty one is caught by the last when
        // branch, and only if the identifier passes.
        if(!passWordStr.isEmpty() && !isPasswordValid(passWordStr))
        {
            password.error = getString(R.string.error_invalid_password)
            focusView = password
            cancel=true
        }

        when {
            // The when stops at its first true branch, so at most one identifier error shows and
            // the password re-check runs only after both identifier checks pass.
            phoneNumber.isEmpty() -> {
                email.error = getString(R.string.error_field_required)
                focusView = email
                cancel=true
            }
            !isEmailValid(phoneNumber) -> {
                email.error = getString(R.string.error_invalid_email)
                focusView = email
                cancel=true
            }
            !isPasswordValid(passWordStr) -> {
                password.error = getString(R.string.error_incorrect_password)
                focusView = password
                cancel=true
            }
        }

        // focusView holds the last assignment, so an identifier error takes focus over the
        // short-password error.
        if (cancel) {
            focusView?.requestFocus()
        } else {
            showProgress(true)
            loginUser(phoneNumber,passWordStr)
        }
    }

    /**
     * Determina si el texto es un correo o número telefonico válido
     * @param phoneNumber numero o correo a validar
     * @return Boolean si es válido
     */
    private fun isEmailValid(phoneNumber: String): Boolean {
        // Anything with '@' passes, as does text of exactly 10 characters after trimming:
        // "5512345678" passes, "551234567" fails.
        return (phoneNumber.contains("@") || phoneNumber.trim().length == 10)
    }


    /**
     * Determina si la contraseña es valida
     * @param password contraseña a validar
     * @return Boolean si es válido
     */
    private fun isPasswordValid(password: String): Boolean {
        // At least 7 characters: "abcdef" fails, "abcdefg" passes.
        return password.length > 6
    }

    /**
     * Hace la consulta para el inicio de sesión al servidor de la BEN
     * @param mEmail correo o número telefónico
     * @param mPwd la contraseña del usuario
     */
    private fun loginUser(mEmail: String, mPwd: String) {

        val service = ServiceBuilder.buildService(UserService::class.java)

        val userCall = service.loginUser(mEmail,mPwd)

        //hacer la llamada asincrona a la BEN
        userCall.enqueue(object : Callback<UserLogin> {
            override fun onResponse(call: Call<UserLogin>, response: Response<UserLogin>) {

                // Progress is hidden first so every response branch leaves the form visible again.
                showProgress(false)
                if(response.isSuccessful) {

                    val res = response.body()!!

                    val error = res.error
                    val token = res.token
                    val user = res.user

                    // A server error field wins even on HTTP success; user and token are then
                    // ignored.
                    if(error != null)
                        showMessage(error)
                    else {

                        //se establece el usaurio y el token en la aplicacion
                        if  (user != null )  UserHelper.user = user
                        // The user may already be stored when the token is rejected; a token of 5
                        // characters or fewer after trimming counts as failure.
                        if (token != null && token.trim().length > 5) {
                            // The token goes to ServiceBuilder for later requests and is also
                            // saved under AppValue.TOKEN.
                            ServiceBuilder.setToken(token)
                            setUserString(AppValue.TOKEN, token)

                            //se va al main activity
                            goMain()
                        }

                        else
                            showMessage("Error al intentar iniciar seisión")

                    }
                } else {
                    showMessage(response.message())
                    println(response.message())
                }
            }
            // Called when no HTTP response was obtained or the request or response could not be
            // processed.
            override fun onFailure(call: Call<UserLogin>, t: Throwable) {

                showProgress(false)
                println(t.localizedMessage)
                showMessage(t.localizedMessage)

            }
        })
    }

    /**
     * Salir de esta actividad y de las anteriores de la tarea
     */
    private fun goMain() {
        // Closes this screen and those below it in the task sharing its affinity, so back does not
        // lead to the login screens.
        finishAffinity()
    }


    /**
     * Muestra el progreso de la peticion al servidor
     * @param show si es true se muestra la barra de progreso, de lo contrario el LoginForm
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private fun showProgress(show: Boolean) {

        // HONEYCOMB_MR2 is API 13; from there both views fade, below that only visibility changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

            login_form.visibility = if (show) View.GONE else View.VISIBLE
            login_form.animate()
                .setDuration(shortAnimTime)
                .alpha((if (show) 0 else 1).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        login_form.visibility = if (show) View.GONE else View.VISIBLE
                    }
                })

            login_progress.visibility = if (show) View.VISIBLE else View.GONE
            login_progress.animate()
                .setDuration(shortAnimTime)
                .alpha((if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        login_progress.visibility = if (show) View.VISIBLE else View.GONE
                    }
                })
        } else {

            login_progress.visibility = if (show) View.VISIBLE else View.GONE
            login_form.visibility = if (show) View.GONE else View.VISIBLE
        }
    }



}
