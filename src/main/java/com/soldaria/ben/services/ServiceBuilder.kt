package com.soldaria.ben.services

import com.soldaria.ben.utils.API

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Builds the Retrofit proxies of every service. The base URL is read once, from the system
 * property ben.api, else API.SEVER. The token is read on every request, so a proxy built before a
 * login sends the new one; no header is sent while there is no token.
 */
object ServiceBuilder {
    @Volatile
    @JvmField
    var token: String? = null

    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val current = token
        if (current.isNullOrBlank()) chain.proceed(chain.request()) else AddHeaderInterceptor(current).intercept(chain)
    }.build()

    // Scalars comes first so that String parts of multipart requests are sent raw, not as JSON.
    private val retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("ben.api", API.SEVER) + "/")
        .client(client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun setToken(token: String) {
        this.token = token
    }

    fun <T> buildService(service: Class<T>): T = retrofit.create(service)
}
