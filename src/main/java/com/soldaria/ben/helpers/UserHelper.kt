/*
 * Holds the signed-in user as a process-wide singleton and wraps the user-related UserService
 * calls, each run asynchronously through Retrofit enqueue and answered through a callback.
 * Assigning user notifies both the delegate and sendDelegate listeners, so paths that replace the
 * whole user (name update, logout) reach both. Address calls only swap the user's direcciones
 * list, and updateImage notifies delegate alone. Callbacks that take a single String get an empty
 * string on success and a message otherwise. Push-token registration reads and writes stored
 * strings through getUserString and setUserString, and logout clears them.
 */
package com.soldaria.ben.helpers

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.provider.Settings
import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.soldaria.ben.models.Direccion
import com.soldaria.ben.models.UserAddress
import com.soldaria.ben.models.Usuario
import com.soldaria.ben.services.FlagMessage
import com.soldaria.ben.services.FlagResponse
import com.soldaria.ben.services.ServiceBuilder
import com.soldaria.ben.services.UserLogin
import com.soldaria.ben.services.UserService
import com.soldaria.ben.utils.getUserString
import com.soldaria.ben.utils.setUserString
import com.soldaria.ben.utils.showLoading
import com.soldaria.ben.utils.VARS

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object UserHelper{
    /**
     * Starts as an empty placeholder user. The setter runs on every assignment, including logout's
     * reset, so listeners are called even when the user is cleared.
     */
    var user: Usuario = Usuario(0, "", "", "", "", null, ArrayList(), 0, 0, 0, false)
        set(value) {
            field = value
            this.delegate?.onUpdateUser()
            this.sendDelegate?.onUserLogin()
        }

    /**
     * Told about changes by the user setter and by updateImage.
     */
    var delegate: IUsuario?=null

    /**
     * Told only by the user setter, not by updateImage.
     */
    var sendDelegate: IUsuarioLogin?=null

    /**
     * Returns a new list of the saved addresses, ordered from nearest to farthest from
     * OrderLocationHelper.currentLocation; the stored list keeps its own order.
     */
    fun getAddress(): List<Direccion> = user.direcciones.sortedBy { it.location().distanceTo(OrderLocationHelper.currentLocation) }.toList()

    /**
     * On success, replaces the user's addresses with the list the server returns and hands one
     * address to OrderLocationHelper as the current one.
     */
    fun newAddress(direccion: Direccion, callback: (onError: String) -> Unit){
        ServiceBuilder.buildService(UserService::class.java).setAddress(direccion).enqueue(object : Callback<UserAddress>{
            override fun onFailure(call: Call<UserAddress>, t: Throwable) {
                callback("Error al guardar dirección, asegúrate de tener acceso a internet y vuelve a intentar.")
            }

            override fun onResponse(call: Call<UserAddress>, response: Response<UserAddress>) {
                if (response.isSuccessful){

                    // A successful response without a body returns without calling callback, so
                    // the caller gets no answer.
                    val aux = response.body() ?: return

                    // A message in the body counts as an error even when the HTTP call succeeded.
                    val error = aux.message
                    if (error != null){
                        callback(error)
                        return
                    }
                    val direcciones = aux.direcciones

                    if (direcciones != null){
                        this@UserHelper.user.direcciones = direcciones
                        // When direccion.id is 0, the returned entry with the highest id is
                        // chosen, so ids 3, 7 and 12 pick 12. Otherwise the address as passed in
                        // is used, not its entry in the response.
                        val currentAddress = if (direccion.id == 0)  direcciones.maxByOrNull{ (it.id) } else direccion
                        currentAddress?.let { addr -> OrderLocationHelper.setNewAddress(addr) }
                    }
                    // Signals success, also when the response carried no address list.
                    callback("")
                }else{
                    callback(response.message())
                }
            }
        })
    }

    /**
     * On success, stores the remaining addresses on the user and passes them to the caller.
     * Failure paths pass null with a message, except a bodyless success, which calls nothing.
     */
    fun deleteAddress(id: Int, callback: (result: List<Direccion>?, onError: String?) -> Unit){
        ServiceBuilder.buildService(UserService::class.java).deleteAddress(id).enqueue(object : Callback<UserAddress>{
            override fun onFailure(call: Call<UserAddress>, t: Throwable) {
                callback(null, "Error al eliminar dirección, asegúrate de tener acceso a internet y vuelve a intentar.")
            }

            override fun onResponse(call: Call<UserAddress>, response: Response<UserAddress>) {
                if (response.isSuccessful){

                    val aux = response.body() ?: return

                    val error = aux.message
                    if (error != null){
                        callback(null, error)
                        return
                    }
                    val direcciones = aux.direcciones

                    // Unlike newAddress, a missing list is reported here as an error.
                    if (direcciones != null){
                        this@UserHelper.user.direcciones = direcciones
                        callback(direcciones, null)
                    }else{
                        callback(null, "Error al eliminar dirección")
                        return
                    }
                }else{
                    callback(null, response.message())
                }
            }
        })
    }

    /**
     * Changes the image on the current user in place. Since user is not reassigned, only delegate
     * is notified.
     */
    fun updateImage(url: String, blob: String) {
        this.user.updateImage(url, blob)
        this.delegate?.onUpdateUser()

    }

    /**
     * With no stored push token, or if logout returns no call, nothing is sent and callback is
     * never called. The server logs out by device token.
     */
    fun logout(context: Context, callback: (onError: String) -> Unit){
        val deviceToken = context.getUserString(AppValue.TOKEN_FOR_PUSH) ?: return
        ServiceBuilder.buildService(UserService::class.java).logout(deviceToken)?.enqueue(object : Callback<FlagResponse>{
            override fun onFailure(call: Call<FlagResponse>, t: Throwable) {
                callback("Error al cerrar sesión")
            }

            override fun onResponse(call: Call<FlagResponse>, response: Response<FlagResponse>) {
                if (response.isSuccessful){
                    val aux = response.body() ?: return callback("Error al cerrar sesión")

                    val flag = aux.flag
                    val error = aux.error

                    if (error != null){
                        callback(error)
                        return
                    }

                    // The local session is cleared only after the server confirms. Resetting user
                    // triggers both listeners, and the stored tokens are overwritten with empty
                    // strings.
                    if (flag){
                        user = Usuario()
                        context.setUserString(AppValue.TOKEN, "")
                        context.setUserString(AppValue.TOKEN_FOR_PUSH, "")
                        callback("")
                        return
                    }
                    callback("Error al cerrar sesión")
                } else {
                    callback("Error al cerrar sesión")
                }
            }
        })
    }

    /**
     * Replaces the whole user with the one the server returns, which fires both listeners through
     * the setter.
     */
    fun updateUserInfo(name: String, last_name: String, callback: (onError: String) -> Unit){
        ServiceBuilder.buildService(UserService::class.java).updateUserName(name, last_name).enqueue(object: Callback<UserLogin> {
            override fun onFailure(call: Call<UserLogin>, t: Throwable) {
                callback("Error al actualizar nombres")
            }

            override fun onResponse(call: Call<UserLogin>, response: Response<UserLogin>) {
                if (response.isSuccessful){
                    val aux = response.body() ?: return callback("Error al actualizar nombres")

                    // A body without a user counts as a failure even when the HTTP call succeeded.
                    val updatedUser = aux.user ?: return callback("Error al actualizar nombres")
                    this@UserHelper.user = updatedUser
                    callback("")
                    return
                }
                else{
                    callback("Error al actualizar nombres")
                }
            }
        })
    }

    /**
     * Fetches the Firebase instance token and registers it with the server together with
     * VARS.osName and the device's ANDROID_ID, unless it is already registered.
     */
    fun setDeviceToken(context: Context){
        val instance = FirebaseInstanceId.getInstance()
        instance.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                if (!task.isSuccessful) return

                if (task.result == null) return
                val deviceToken = task.result!!.token
                val myPushToken = context.getUserString(AppValue.TOKEN_FOR_PUSH)
                val currentToken = context.getUserString(AppValue.CURRENT_TOKEN_FOR_PUSH)
                // Returns early only when the fetched token, the stored push token and the stored
                // current token are all equal and not blank. For example, all three "abc" returns,
                // while a stored push token of "" falls through.
                if (currentToken == deviceToken && myPushToken == currentToken){
                    if (currentToken?.trim() != ""){
                        Log.d("USERHELPER", "YA ESTA REGISTRADO")
                        return
                    }
                }
                val deviceID = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                // Without a stored current token nothing is sent; the freshly fetched token is sent,
                // and kept as the registered one once the server confirms.
                if (currentToken != null){
                    ServiceBuilder.buildService(UserService::class.java).setPushToken(deviceToken, VARS.osName, deviceID)?.enqueue(object : Callback<FlagResponse>{
                        override fun onFailure(call: Call<FlagResponse>, t: Throwable) {
                            // Failures are only logged and leave the stored tokens unchanged.
                            Log.d("USERHELPER", t.localizedMessage)
                        }

                        override fun onResponse(call: Call<FlagResponse>, response: Response<FlagResponse>) {
                            if (response.isSuccessful){
                                val aux = response.body() ?: return

                                // Only a true flag writes the fetched token to TOKEN_FOR_PUSH.
                                if (aux.flag){
                                    Log.d("USERHELPER", "SE REGISTRÓ")
                                    context.setUserString(AppValue.TOKEN_FOR_PUSH, deviceToken)
                                }
                            }
                        }
                    })
                }
            }
        })
    }

    /**
     * Shows a loading dialog and dismisses it on either outcome. Every path calls callback: on
     * success with the server's FlagMessage, otherwise with one whose flag is false and whose
     * first argument is an error text.
     */
    fun sendEmailToRP(activity: Activity, email: String, callback: (response: FlagMessage) -> Unit){
        val loading = activity.showLoading("Validando...")
        ServiceBuilder.buildService(UserService::class.java).sendEmailToRecoveryPassword(email).enqueue(object : Callback<FlagMessage>{
            override fun onFailure(call: Call<FlagMessage>, t: Throwable) {
                callback(FlagMessage(t.localizedMessage, "", false))
                loading?.dismiss()
            }

            override fun onResponse(call: Call<FlagMessage>, response: Response<FlagMessage>) {
                loading?.dismiss()
                if (response.isSuccessful){
                    val aux = response.body() ?: return callback(FlagMessage("Error al validar correo electrónico", "", false))

                    callback(aux)
                }else{
                    callback(FlagMessage("Error al validar correo electrónico", "", false))
                }
            }
        })
    }

}
