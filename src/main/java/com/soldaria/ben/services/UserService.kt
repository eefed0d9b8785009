/*
 * Declares the account endpoints: login, current user, names, addresses, logout, push token,
 * password recovery and photo upload. Paths under in/ are sent with the token that ServiceBuilder
 * adds when one is set. CenterTest sets a token and then calls getCurrentUser to learn that
 * token's user.
 */
package com.soldaria.ben.services

import com.soldaria.ben.models.Direccion
import com.soldaria.ben.models.UserAddress
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface UserService {

    @FormUrlEncoded
    @POST("out/user/login")
    fun loginUser(@Field("user") user: String, @Field("password") pwd: String): Call<UserLogin>

    /**
     * No parameters are passed; the user is taken from the request's token header.
     */
    @GET("in/user/current")
    fun getCurrentUser(): Call<UserLogin>

    @FormUrlEncoded
    @POST("in/user/update_names")
    fun updateUserName(@Field("nombre") name: String, @Field("apellidos") last_name: String): Call<UserLogin>

    /**
     * id 0 creates the address, any other id updates it; the reply holds the whole list.
     */
    @POST("in/user/save_address")
    fun setAddress(@Body direccion: Direccion): Call<UserAddress>

    /**
     * Deleting is a GET and, like setAddress, replies with a UserAddress. AccountTest expects the
     * address in use to be refused with a shown message.
     */
    @GET("in/user/delete_address/{id}")
    fun deleteAddress(@Path("id") id: Int): Call<UserAddress>

    @FormUrlEncoded
    @POST("in/user/logout")
    fun logout(@Field("device_token") deviceToken: String): Call<FlagResponse>

    /**
     * os is a free string, and AccountTest expects Android to be stored with the token.
     */
    @FormUrlEncoded
    @POST("in/user/push_token")
    fun setPushToken(@Field("token") token: String, @Field("os") os: String, @Field("device_id") deviceId: String): Call<FlagResponse>

    @FormUrlEncoded
    @POST("out/user/recover_password")
    fun sendEmailToRecoveryPassword(@Field("email") email: String): Call<FlagMessage>

    /**
     * Multipart: the file part carries its own name and type. Blob, width and height become plain
     * parts, and because ScalarsConverterFactory comes first, they go as raw text, not JSON.
     */
    @Multipart
    @POST("in/user/update_photo")
    fun updatePhoto(@Part file: MultipartBody.Part, @Part("blob") blob: String, @Part("width") width: Int, @Part("height") height: Int): Call<UploadImageResult>
}
