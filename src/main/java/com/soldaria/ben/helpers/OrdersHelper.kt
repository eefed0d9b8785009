/*
 * Fetches orders, order details and cancellations from OrderService through asynchronous Retrofit
 * calls, and hands each outcome to a caller-supplied lambda as a result-or-message pair. Fetching
 * waiting orders also replaces the shared waitingOrders cache and re-subscribes SocketHelper to
 * each order's clave, so the cache and the socket subscriptions change together. Lookups by clave
 * read that cache first and fall back to a fresh waiting-orders fetch. The cancel-reason list is
 * built locally, with no network call.
 */
package com.soldaria.ben.helpers

import com.soldaria.ben.models.OrdenDetalle
import com.soldaria.ben.models.Order
import com.soldaria.ben.models.OrdersResponse
import com.soldaria.ben.models.RazonsCancel
import com.soldaria.ben.models.RazonsCanelType
import com.soldaria.ben.services.OrderService
import com.soldaria.ben.services.ServiceBuilder
import com.soldaria.ben.services.NumberResponse
import com.soldaria.ben.models.OrderDetalleResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object OrdersHelper {
    /**
     * Replaced as a whole by getOrders(false) and updateWaitingOrders, and read by
     * getOrderByClave.
     */
    var waitingOrders = ArrayList<Order>()

    /**
     * The callback gets orders with a null message, or null orders with a message; it gets two
     * nulls only when the body has neither field set. complete selects the completed-orders call
     * instead of the waiting one.
     */
    fun getOrders(complete: Boolean, callback: (orders: List<Order>?, error: String?) -> Unit) {
        val service = ServiceBuilder.buildService(OrderService::class.java)
        var call = service.waitingOrders
        if (complete) {
            call = service.completeOrders
        }

        call.enqueue(object : Callback<OrdersResponse> {
            override fun onFailure(call: Call<OrdersResponse>, t: Throwable) {
                callback(null, "Error al cargar ordenes, asegúrate de tener acceso a internet y vuelve a intentar.")
            }

            override fun onResponse(call: Call<OrdersResponse>, response: Response<OrdersResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body == null) {
                        callback(null, "Error al obtener ordenes enviadas")
                        return
                    }

                    if (body.orders != null) {
                        // only waiting orders are cached and tracked over the socket
                        if (!complete) {
                            // Listeners are cleared before the new ones are added, so claves
                            // missing from the new server list stop being tracked.
                            SocketHelper.stopListeningToAllDeliveries()
                            waitingOrders = ArrayList<Order>(body.orders)
                            for (order in waitingOrders) {
                                SocketHelper.listenToDelivery(order.clave)
                            }
                        }

                        callback(body.orders, null)
                        return
                    }

                    if (body.message != null) {
                        callback(null, body.message)
                        return
                    }
                    // A body with neither orders nor a message calls back with neither.
                    callback(null, null)
                } else {
                    // A non-2xx status passes on the HTTP status message.
                    callback(null, response.message())
                }
            }
        })
    }

    /**
     * Same result contract as getOrders: a detail or a message, with both null only when the body
     * has neither.
     */
    fun getOrderDetail(centro: Int, negocio: Int, orden: Int, callback: (orden: OrdenDetalle?, error: String?) -> Unit) {
        val service = ServiceBuilder.buildService(OrderService::class.java)
        val call = service.getOrderDetail(centro, negocio, orden)

        call.enqueue(object : Callback<OrderDetalleResponse> {
            override fun onFailure(call: Call<OrderDetalleResponse>, t: Throwable) {
                callback(null, "Error al obtener información de la orden, asegúrate de tener acceso a internet y vuelve a intentar.")
            }

            override fun onResponse(call: Call<OrderDetalleResponse>, response: Response<OrderDetalleResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body == null) {
                        callback(null, "Error al obtener detalle de la orden")
                        return
                    }

                    if (body.orden != null) {
                        callback(body.orden, null)
                        return
                    }

                    if (body.message != null) {
                        callback(null, body.message)
                        return
                    }
                    callback(null, null)
                } else {
                    callback(null, response.message())
                }
            }
        })
    }

    /**
     * The callback always receives a string: empty means the cancellation succeeded, and anything
     * else is a message to show.
     */
    fun cancelOrder(centro: Int, negocio: Int, orden: Int, razon: Int, callback: (error: String) -> Unit) {
        val service = ServiceBuilder.buildService(OrderService::class.java)
        val call = service.cancelOrder(centro, negocio, orden, razon)

        call.enqueue(object : Callback<NumberResponse> {
            override fun onFailure(call: Call<NumberResponse>, t: Throwable) {
                callback("Error al cancelar orden, asegúrate de tener acceso a internet y vuelve a intentar.")
            }

            override fun onResponse(call: Call<NumberResponse>, response: Response<NumberResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body == null) {
                        callback("Error al cancelar orden")
                        return
                    }

                    // A server error message takes precedence over the number.
                    if (body.error != null) {
                        callback(body.error)
                        return
                    }

                    if (body.number != null) {
                        // Only 100 counts as success: number 100 gives callback(""), while 7, for
                        // example, gives the already-being-attended message.
                        if (body.number == 100) {
                            callback("")
                        } else {
                            callback("La orden no pudo ser cancelada porque ya está siendo atendida por el negocio")
                        }
                        return
                    }

                    callback("Error al cancelar orden")
                } else {
                    callback(response.message())
                }
            }
        })
    }

    /**
     * Builds a fresh read-only list on each call: a TITLE row first, then the five REGULAR reasons
     * with ids 0 to 4, then a CANCEL row last. The TITLE and CANCEL rows both use -1 as their id.
     */
    fun getListReasonsCancel(): List<RazonsCancel> {
        val list = ArrayList<RazonsCancel>()
        list.add(RazonsCancel("¿Por qué quieres cancelar la orden?", -1, RazonsCanelType.TITLE))
        list.add(RazonsCancel("Ya no es necesaria mi orden", 0, RazonsCanelType.REGULAR))
        list.add(RazonsCancel("El negocio no ha respondido", 1, RazonsCanelType.REGULAR))
        list.add(RazonsCancel("El negocio tardó mucho en responder", 2, RazonsCanelType.REGULAR))
        list.add(RazonsCancel("Me equivoqué en la orden", 3, RazonsCanelType.REGULAR))
        list.add(RazonsCancel("Me equivoqué en el lugar de entrega", 4, RazonsCanelType.REGULAR))
        list.add(RazonsCancel("No Cancelar", -1, RazonsCanelType.CANCEL))

        return list.toList()
    }

    /**
     * Copies the list, so later changes to the caller's list don't reach the cache; socket
     * listeners are left as they are.
     */
    fun updateWaitingOrders(orders: List<Order>) {
        waitingOrders = ArrayList(orders)
    }

    /**
     * Linear search of the cache; returns the first match, or null when no order has that clave.
     */
    fun getOrderByClave(clave: String): Order? {
        return waitingOrders.firstOrNull { order -> order.clave == clave }
    }

    /**
     * Answers from the cache when it can. Otherwise it refetches waiting orders, which also resets
     * the cache and the socket listeners, and then searches again. The fetch result and error are
     * ignored, so a failed fetch and a missing clave both yield null.
     */
    fun getOrderByID(clave: String, callback: (order: Order?) -> Unit) {
        val tempOrder = getOrderByClave(clave)
        if (tempOrder != null) {
            callback(tempOrder)
            return
        }

        getOrders(false) { _, _ ->
            callback(getOrderByClave(clave))
        }
    }
}
