/*
 * Declares the order endpoints reached through ServiceBuilder's Retrofit proxy. These cover
 * reading waiting and complete orders and one order's detail, cancelling, rating the store, and
 * placing a new order. Nothing is sent until a returned Call is executed or enqueued.
 */
package com.soldaria.ben.services

import com.google.gson.JsonObject
import com.soldaria.ben.models.OrderDetalleResponse
import com.soldaria.ben.models.OrdersResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface OrderService {

    /**
     * Read as properties by OrdersHelper; each read is a new call.
     */
    @get:GET("in/orders/waiting_orders")
    val waitingOrders: Call<OrdersResponse>

    @get:GET("in/orders/complete_orders")
    val completeOrders: Call<OrdersResponse>

    /**
     * Centro, negocio and orden together name one order, and all three become URL segments, so the
     * request has no body.
     */
    @GET("in/orders/order_detail/{centro}/{negocio}/{orden}")
    fun getOrderDetail(@Path("centro") centro: Int, @Path("negocio") negocio: Int, @Path("orden") orden: Int): Call<OrderDetalleResponse>

    /**
     * Cancelling is a GET. The reason code is the last path segment, so a caller must always
     * supply one.
     */
    @GET("in/orders/cancel_order/{centro}/{negocio}/{orden}/{razon}")
    fun cancelOrder(
        @Path("centro") centro: Int,
        @Path("negocio") negocio: Int,
        @Path("orden") orden: Int,
        @Path("razon") razon: Int
    ): Call<NumberResponse>

    /**
     * The rating goes as a Float form field, so a value such as 4.5 keeps its fraction, and
     * comentarios is sent even when empty.
     */
    @FormUrlEncoded
    @POST("in/orders/rate_store")
    fun rateStore(
        @Field("centro") centro: Int,
        @Field("negocio") negocio: Int,
        @Field("orden") orden: Int,
        @Field("rating") rating: Float,
        @Field("comentarios") comentarios: String
    ): Call<FlagResponse>

    /**
     * The JsonObject is not a scalar, so ServiceBuilder's Gson converter, not the scalars one,
     * writes it as the JSON body.
     */
    @POST("in/orders/request_order")
    fun requestOrder(@Body params: JsonObject): Call<OrderResponse>
}
