/*
 * Runs the sign-up steps against the remote registration service, using one shared mutable user
 * record. Each method builds a RegisterUserService through ServiceBuilder and enqueues an
 * asynchronous Retrofit call with fields of user. Each method reports its result only through the
 * lambda it was given. A successful registerUser stores the returned token in ServiceBuilder and
 * the returned user in UserHelper.
 */
package com.soldaria.ben.helpers

import com.soldaria.ben.services.FlagResponse
import com.soldaria.ben.services.NumberResponse
import com.soldaria.ben.services.RegisterUserService
import com.soldaria.ben.services.ServiceBuilder
import com.soldaria.ben.services.UserRegister
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object LoginHelper {
    /**
     * Every request below reads its fields from this record when the method runs, so callers must
     * fill it first; nothing here resets it.
     */
    var user = RegisterUser()

    /**
     * Reports the server's number for user.areaPhone with a null message. On network failure, HTTP
     * error, empty body or missing number it reports -1 with a message.
     */
    fun validatePhoneNumber(callback: (Int, String?) -> Unit) {
        val service = ServiceBuilder.buildService(RegisterUserService::class.java)
        val request = service.validatePhoneNumber(user.areaPhone)

        request.enqueue(object : Callback<NumberResponse> {
            override fun onFailure(call: Call<NumberResponse>, t: Throwable) {

                callback(-1, "Error al válidar número, asegúrate de tener acceso a internet y vuelve a intentar.")
            }

            override fun onResponse(call: Call<NumberResponse>, response: Response<NumberResponse>) {
                if (!response.isSuccessful) {
                    // For a non-2xx reply, the HTTP status message is passed on as the error text.
                    callback(-1, response.message())
                    return
                }

                val hostResponse = response.body() ?:  run {
                    callback(-1,"Error al validar número telefónico")
                    return
                }

                // A body without a number counts as a failure instead of being passed on as null.
                if (hostResponse.number == null) {
                    callback(-1, "Error al validar número telefónico")
                    return
                }

                callback(hostResponse.number, null)
            }

        })
    }

    /**
     * Every failure path here reports true along with a message, so callers must check for a
     * non-null message before trusting the flag. A successful reply gives the server's flag and
     * null.
     */
    fun validateEmail(callback: (Boolean, String?) -> Unit) {
        val service = ServiceBuilder.buildService(RegisterUserService::class.java)
        val request = service.validateEmail(user.email)

        request.enqueue(object : Callback<FlagResponse> {
            override fun onFailure(call: Call<FlagResponse>, t: Throwable) {
                callback(true, "Error al validar correo electrónico, asegúrate de tener acceso a internet y vuelve a intentar.")
            }

            override fun onResponse(call: Call<FlagResponse>, response: Response<FlagResponse>) {
                if (!response.isSuccessful) {
                    callback(true, response.message())
                    return
                }

                val hostResponse = response.body() ?:  run {
                    callback(true,"Error al validar e-mail")
                    return
                }

                callback(hostResponse.flag, null)
            }

        })
    }

    /**
     * Asks the server to text a verification code to user.areaPhone, also sending user.name.
     * Failures report false with a message.
     */
    fun sendSMS(callback: (Boolean, String?) -> Unit) {
        val service = ServiceBuilder.buildService(RegisterUserService::class.java)
        val request = service.sendSMS(user.areaPhone, user.name)

        request.enqueue(object : Callback<FlagResponse> {
            override fun onFailure(call: Call<FlagResponse>, t: Throwable) {
                callback(false, "Error al enviar código de verificación, asegúrate de tener acceso a internet y vuelve a intentar.")
            }

            override fun onResponse(call: Call<FlagResponse>, response: Response<FlagResponse>) {
                if (!response.isSuccessful) {
                    callback(false, response.message())
                    return
                }

                val hostResponse = response.body() ?:  run {
                    callback(false,"Error al enviar sms")
                    return
                }

                // On a successful reply the server's own error text is forwarded, so a message may
                // arrive with either flag value.
                callback(hostResponse.flag, hostResponse.error)
            }

        })
    }

    /**
     * Checks the given code against user.areaPhone, following the same false-with-message and
     * server-flag-with-server-error rules as sendSMS.
     */
    fun validateCode(code: String, callback: (Boolean, String?) -> Unit) {
        val service = ServiceBuilder.buildService(RegisterUserService::class.java)
        val request = service.validateCodePhone(user.areaPhone, code)

        request.enqueue(object : Callback<FlagResponse> {
            override fun onFailure(call: Call<FlagResponse>, t: Throwable) {
                callback(false, "Error al validar código, asegúrate de tener acceso a internet y vuelve a intentar.")
            }

            override fun onResponse(call: Call<FlagResponse>, response: Response<FlagResponse>) {
                if (!response.isSuccessful) {
                    callback(false, response.message())
                    return
                }

                val hostResponse = response.body() ?:  run {
                    callback(false,"Error al validar código")
                    return
                }

                callback(hostResponse.flag, hostResponse.error)
            }

        })
    }

    /**
     * Registers from user's email, phone, names and pwd. The callback gets success, the token (an
     * empty string on any failure) and an error message or null.
     */
    fun registerUser(callback: (Boolean, String, String?) -> Unit) {
        val service = ServiceBuilder.buildService(RegisterUserService::class.java)
        val request = service.registerUser(
                user.email,
                user.areaPhone,
                user.name,
                user.last_name,
                user.pwd)

        request.enqueue(object: Callback<UserRegister> {
            override fun onFailure(call: Call<UserRegister>, t: Throwable) {
                callback(false, "","Error al registrar usuario")
            }

            override fun onResponse(call: Call<UserRegister>, response: Response<UserRegister>) {
                if (!response.isSuccessful) {
                    callback(false, "","Error al registrar usuario")
                    return
                }

                val postUser = response.body() ?: run {
                    callback(false, "","Error al registrar usuario")
                    return
                }

                // An error in the body takes precedence over any token or user it also carries.
                if (postUser.error != null) {
                    callback(false, "",postUser.error)
                    return
                }

                if (postUser.token == null || postUser.user == null) {
                    callback(false, "", "Error al registrar usuario")
                    return
                }
                // Both are stored before the callback runs, so code inside the callback already
                // sees the new token and user.
                ServiceBuilder.token = postUser.token
                UserHelper.user = postUser.user

                callback(true, postUser.token,null)

            }

        })
    }
}
