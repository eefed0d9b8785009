/*
 * Declares the sign-up endpoints, all under out/ and all form-encoded POSTs. Separate calls check
 * a phone and an e-mail, send an SMS code and check it, and registerUser creates the account. Each
 * call stands alone, so any order among them is left to the caller.
 */
package com.soldaria.ben.services

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RegisterUserService {

    /**
     * number is how many accounts already use the phone.
     */
    @FormUrlEncoded
    @POST("out/register/validate_phone")
    fun validatePhoneNumber(@Field("phone") phone: String): Call<NumberResponse>

    /**
     * flag is true when the e-mail is already used.
     */
    @FormUrlEncoded
    @POST("out/register/validate_email")
    fun validateEmail(@Field("email") email: String): Call<FlagResponse>

    /**
     * Sends phone and name together; the reply is a FlagResponse.
     */
    @FormUrlEncoded
    @POST("out/register/send_sms")
    fun sendSMS(@Field("phone") phone: String, @Field("name") name: String): Call<FlagResponse>

    /**
     * The code goes as a String, so leading zeros are kept.
     */
    @FormUrlEncoded
    @POST("out/register/validate_code")
    fun validateCodePhone(@Field("phone") phone: String, @Field("code") code: String): Call<FlagResponse>

    /**
     * The Kotlin parameter names differ from the form names; the annotation's name, such as nombre
     * or apellidos, is what the server receives.
     */
    @FormUrlEncoded
    @POST("out/register/register")
    fun registerUser(
        @Field("email") email: String,
        @Field("phone") phone: String,
        @Field("nombre") name: String,
        @Field("apellidos") lastName: String,
        @Field("password") pwd: String
    ): Call<UserRegister>
}
