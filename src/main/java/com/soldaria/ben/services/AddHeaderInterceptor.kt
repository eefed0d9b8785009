/*
 * An OkHttp interceptor that copies each outgoing request and adds an Authorization header of the
 * form "Bearer <token>", using the token given at construction.
 */
package com.soldaria.ben.services

import okhttp3.Interceptor
import okhttp3.Response

class AddHeaderInterceptor (private val token: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        requestBuilder.addHeader("Authorization", "Bearer $token")
        return chain.proceed(requestBuilder.build());
    }
}
