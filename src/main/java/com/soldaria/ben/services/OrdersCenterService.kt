/*
 * Declares the endpoints used by a center's staff. They cover a center's pending orders, pending
 * deliveries, one order's detail, status and courier changes, the courier list, position reports
 * and push sending. Status and courier changes are GETs with every value in the path. The last two
 * calls are form-encoded POSTs whose replies have no body.
 */
package com.soldaria.ben.services

import com.soldaria.ben.models.OrderCenter
import com.soldaria.ben.models.OrderDetalleResponse
import com.soldaria.ben.models.Repartidor
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface OrdersCenterService {

    @GET("in/center/pending_orders/{centro}")
    fun getPendingOrders(@Path("centro") centro: Int): Call<ArrayList<OrderCenter>>

    /**
     * Unlike getPendingOrders, this path takes no center number.
     */
    @GET("in/center/pending_deliveries")
    fun getPendingOrdersToDelivery(): Call<ArrayList<OrderCenter>>

    /**
     * The order is named by negocio and orden only; no center segment is sent, unlike
     * OrderService's detail call.
     */
    @GET("in/center/order_detail/{negocio}/{orden}")
    fun getOrderDetail(@Path("negocio") negocio: Int, @Path("orden") orden: Int): Call<OrderDetalleResponse>

    /**
     * Both estado and razon are non-null path segments, so a reason code has to be passed even for
     * a change that needs none.
     */
    @GET("in/center/set_order_status/{negocio}/{orden}/{estado}/{razon}")
    fun setOrderStatus(
        @Path("negocio") negocio: Int,
        @Path("orden") orden: Int,
        @Path("estado") estado: Int,
        @Path("razon") razon: Int
    ): Call<NumberResponse>

    @GET("in/center/deliveries")
    fun getDeliveries(): Call<List<Repartidor>>

    /**
     * Assigns courier repartidor to the order by path segments; the reply is a FlagResponse.
     */
    @GET("in/center/set_delivery/{negocio}/{orden}/{repartidor}")
    fun setDelivery(@Path("negocio") negocio: Int, @Path("orden") orden: Int, @Path("repartidor") repartidor: Int): Call<FlagResponse>

    /**
     * The server passes the position on to the socket as coo_<clave>.
     */
    @FormUrlEncoded
    @POST("in/center/emit_location")
    fun emitLocation(@Field("clave") clave: String, @Field("latitud") lat: Double, @Field("longitud") lng: Double): Call<Void>

    /**
     * All four values go as form fields, and Call<Void> means only the HTTP status says whether
     * the push was accepted.
     */
    @FormUrlEncoded
    @POST("in/center/send_push")
    fun sendPush(
        @Field("user") user: String,
        @Field("message") message: String,
        @Field("type") type: String,
        @Field("extra") extra: String
    ): Call<Void>
}
