/*
 * Wraps the orders-center web service in callback-style functions and builds fixed lists of status
 * and cancel-reason choices. Each network function builds a service through ServiceBuilder,
 * enqueues a Retrofit call, and answers through a (message, value) callback. An empty message
 * means success; a non-empty one carries a user-facing error alongside an empty list, null or
 * false. getPendingOrders supplies the orders that getOrdersCell turns into header and row cells.
 * The deliveries list is shared state that getDeliveries reads before going to the network.
 */
package com.soldaria.ben.helpers

import com.soldaria.ben.models.OrdenDetalle
import com.soldaria.ben.models.OrderCenter
import com.soldaria.ben.models.OrderDetalleResponse
import com.soldaria.ben.models.OrderStatus
import com.soldaria.ben.models.ReasonsCancelOrder
import com.soldaria.ben.models.Repartidor
import com.soldaria.ben.services.FlagResponse
import com.soldaria.ben.services.NumberResponse
import com.soldaria.ben.services.OrdersCenterService
import com.soldaria.ben.services.ServiceBuilder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object OrdersCenterHelper {

    /**
     * Shared couriers list. When it is non-empty, getDeliveries returns it without a request. It
     * is also handed back as the fallback list on every getDeliveries failure.
     */
    var deliveries: ArrayList<Repartidor> = arrayListOf()

    /**
     * The center-scoped call is always built from UserHelper.user.centro. It is enqueued only when
     * delivery is false; otherwise the delivery-wide call runs instead.
     */
    fun getPendingOrders(delivery: Boolean, callback: (String, List<OrderCenter>) -> Unit) {
        val service = ServiceBuilder.buildService(OrdersCenterService::class.java)
        val call = service.getPendingOrders(UserHelper.user.centro)
        val callToExecute = if(delivery) service.getPendingOrdersToDelivery() else call
        callToExecute.enqueue(object: Callback<ArrayList<OrderCenter>> {
            override fun onFailure(call: Call<ArrayList<OrderCenter>>, t: Throwable) {
                callback("Error al cargar ordenes", arrayListOf())
            }
            override fun onResponse(call: Call<ArrayList<OrderCenter>>, response: Response<ArrayList<OrderCenter>>) {
                // A non-2xx status and a missing body both give the same message with an empty
                // list. Callers tell failure from "no orders" only by the non-empty message.
                if(!response.isSuccessful) {
                    callback("Error al cargar ordenes", arrayListOf())
                    return
                }
                val orders = response.body()
                if(orders == null) {
                    callback("Error al cargar ordenes", arrayListOf())
                    return
                }

                callback("", orders)
            }
        })
    }

    /**
     * Groups orders by id_estado and emits one header cell per group, followed by that group's
     * orders. mutableMapOf keeps insertion order, so groups appear in order of each status's first
     * occurrence, and orders keep their input order. Example: statuses [2, 1, 2] for orders a, b,
     * c give [header 2, a, c, header 1, b]. An empty input returns an empty list.
     */
    fun getOrdersCell(orders: List<OrderCenter>): List<OrdersCenterCell> {
        val cells = arrayListOf<OrdersCenterCell>()
        val map = mutableMapOf<Int?, ArrayList<OrderCenter>>()
        orders.forEach { order ->
            val arr = map.getOrPut(order.id_estado) { arrayListOf() }
            arr.add(order)
        }
        map.forEach { (_, orderArr) ->
            val statusCell = OrdersCenterCell(orderArr.first().estado!!.toUpperCase(), true)
            cells.add(statusCell)
            orderArr.forEach { order ->
                val orderCell = OrdersCenterCell(order, false)
                cells.add(orderCell)
            }
        }
        return cells
    }

    /**
     * Looks up the detail by the order's negocio and id. On failure the callback gets the
     * connectivity message and a null detail.
     */
    fun getOrderDetail(order: OrderCenter, callback: (String, OrdenDetalle?) -> Unit) {
        val service =  ServiceBuilder.buildService(OrdersCenterService::class.java)
        val call = service.getOrderDetail(order.negocio, order.id)
        call.enqueue(object: Callback<OrderDetalleResponse> {
            override fun onFailure(call: Call<OrderDetalleResponse>, t: Throwable) {
                callback("Error al cargar la orden, asegúrate de tener acceso a internet.", null)
            }
            override fun onResponse(call: Call<OrderDetalleResponse>, response: Response<OrderDetalleResponse>) {
                if(!response.isSuccessful) {
                    callback("Error al cargar la orden, asegúrate de tener acceso a internet.", null)
                    return
                }
                val ordenDetalleResponse = response.body()
                if(ordenDetalleResponse == null) {
                    callback("Error al cargar la orden, asegúrate de tener acceso a internet.", null)
                    return
                }
                // A non-null server message wins over the payload. It is passed to the caller as
                // the error, with a null detail.
                if(ordenDetalleResponse.message != null) {
                    callback(ordenDetalleResponse.message, null)
                    return
                }

                callback("", ordenDetalleResponse.orden)
            }
        })
    }

    /**
     * idRazon is forwarded unchanged alongside the new status; the server decides how it is used.
     * On success the callback receives the returned number.
     */
    fun setOrderStatus(idNegocio: Int, idOrden: Int, idEstado: Int, idRazon: Int, callback: (String, Int?) -> Unit) {
        val service =  ServiceBuilder.buildService(OrdersCenterService::class.java)
        val call = service.setOrderStatus(idNegocio, idOrden, idEstado, idRazon)
        call.enqueue(object: Callback<NumberResponse> {
            override fun onFailure(call: Call<NumberResponse>, t: Throwable) {
                // Logs the failure cause to standard output before reporting the generic message.
                println(t.localizedMessage)
                callback("Error al cambiar el estado de la orden, asegúrate de tener acceso a internet", null)
            }
            override fun onResponse(call: Call<NumberResponse>, response: Response<NumberResponse>) {
                if(!response.isSuccessful) {
                    callback("Error al cambiar el estado de la orden, asegúrate de tener acceso a internet", null)
                    return
                }
                val numberResponse = response.body()

                if(numberResponse == null) {
                    callback("Error al cambiar el estado de la orden, asegúrate de tener acceso a internet", null)
                    return
                }
                // number is checked before error. A body that carries an error but no number
                // therefore yields the generic message, not the server's error text.
                if(numberResponse.number == null) {
                    callback("Error al cambiar el estado de la orden, asegúrate de tener acceso a internet", null)
                    return
                }
                if(numberResponse.error != null) {
                    callback(numberResponse.error, null)
                    return
                }

                callback("", numberResponse.number)
            }
        })
    }

    /**
     * When the cache is non-empty, the callback fires synchronously, before this function returns.
     * Otherwise it fires later from Retrofit.
     */
    fun getDeliveries(callback: (String, List<Repartidor>) -> Unit) {
        if(deliveries.size > 0) {
            callback("", deliveries)
            return
        }
        val service =  ServiceBuilder.buildService(OrdersCenterService::class.java)
        val call = service.getDeliveries()
        call.enqueue(object: Callback<List<Repartidor>> {
            override fun onFailure(call: Call<List<Repartidor>>, t: Throwable) {
                callback("Error al obtener repartidores, asegúrate de tener acceso a internet", deliveries)
            }
            override fun onResponse(call: Call<List<Repartidor>>, response: Response<List<Repartidor>>) {
                if(!response.isSuccessful) {
                    callback("Error al obtener repartidores, asegúrate de tener acceso a internet", deliveries)
                    return
                }
                // This local shadows the object's deliveries property, so the fallback below must
                // qualify the name to reach the shared list. The fetched list is returned but not
                // stored in the shared list here.
                val deliveries = response.body()

                if(deliveries == null) {
                    callback("Error al obtener repartidores, asegúrate de tener acceso a internet", OrdersCenterHelper.deliveries)
                    return
                }

                callback("", deliveries)
            }
        })
    }

    /**
     * Succeeds only when the body is present, error is null and flag is true. Each other outcome
     * reports false with a message; a false flag with no error gets a message without the
     * connectivity hint.
     */
    fun setDelivery(idNegocio: Int, idOrden: Int, idRepartidor: Int, callback: (String, Boolean) -> Unit) {
        val service =  ServiceBuilder.buildService(OrdersCenterService::class.java)
        val call = service.setDelivery(idNegocio, idOrden, idRepartidor)
        call.enqueue(object: Callback<FlagResponse> {
            override fun onFailure(call: Call<FlagResponse>, t: Throwable) {
                callback("Error al asignar repartidor, asegúrate de tener acceso a internet", false)
            }
            override fun onResponse(call: Call<FlagResponse>, response: Response<FlagResponse>) {
                if(!response.isSuccessful) {
                    callback("Error al asignar repartidor, asegúrate de tener acceso a internet", false)
                    return
                }
                val flagResponse = response.body()

                if(flagResponse == null) {
                    callback("Error al asignar repartidor, asegúrate de tener acceso a internet", false)
                    return
                }
                if(flagResponse.error != null) {
                    callback(flagResponse.error, false)
                    return
                }
                if(!flagResponse.flag) {
                    callback("Error al asignar repartidor", false)
                    return
                }
                callback("", true)
            }
        })
    }

    /**
     * Keeps ids strictly between from and max, and always keeps id 3 when from is below 100.
     * Example: from = 1, max = 5 gives ids 2, 3, 4. from = 4, max = 6 gives 3 and 5, in list
     * order. With the default max of 0, no id is between, so the result is only id 3 or empty.
     */
    fun getAllOrderStatus(from: Int, max: Int = 0): List<OrderStatus> {
        val orderStatus = arrayListOf<OrderStatus>()
        orderStatus.add(OrderStatus("Notificar de recibida", 1))
        orderStatus.add(OrderStatus("Orden está siendo atendida", 2))
        orderStatus.add(OrderStatus("Asignar repartidor", 3))
        orderStatus.add(OrderStatus("Repartidor en camino", 4))
        orderStatus.add(OrderStatus("Orden entregada", 5))
        val filteredOrderStatus = orderStatus.filter { orderStatus ->
            val id = orderStatus.id
            val between = (from + 1) <= id && (max - 1) >= id
            val isDelivery = orderStatus.id == 3 && from < 100
            between || isDelivery
        }
        return filteredOrderStatus
    }

    /**
     * Maps a current status id to the statuses that may follow it. Status 3 offers itself again
     * next to 4. Any id outside 0–4, such as 5, yields an empty list.
     */
    fun getOrderStatusForStatus(id: Int): List<OrderStatus> {
        val orderStatus = arrayListOf<OrderStatus>()
        when(id) {
            0 -> {
                orderStatus.add(OrderStatus("Notificar de recibida", 1))
                orderStatus.add(OrderStatus("Orden está siendo atendida", 2))
            }
            1 -> {
                orderStatus.add(OrderStatus("Orden está siendo atendida", 2))
            }
            2 -> {
                orderStatus.add(OrderStatus("Asignar repartidor", 3))
            }
            3 -> {
                orderStatus.add(OrderStatus("Asignar repartidor", 3))
                orderStatus.add(OrderStatus("Repartidor en camino", 4))
            }
            4 -> {
                orderStatus.add(OrderStatus("Orden entregada", 5))
            }
        }
        return orderStatus
    }

    /**
     * Builds a new fixed list of eight reasons with ids 1 through 8 on every call.
     */
    fun getAllReasonCancelOrder(): List<ReasonsCancelOrder> {
        val reasons = arrayListOf<ReasonsCancelOrder>()
        reasons.add(ReasonsCancelOrder("Cliente canceló la orden", 1))
        reasons.add(ReasonsCancelOrder("Cliente no salió a tomar la orden", 2))
        reasons.add(ReasonsCancelOrder("No se encontró dirección", 3))
        reasons.add(ReasonsCancelOrder("Producto agotado", 4))
        reasons.add(ReasonsCancelOrder("Error en el sistema", 5))
        reasons.add(ReasonsCancelOrder("Cliente no confiable", 6))
        reasons.add(ReasonsCancelOrder("Orden no confiable", 7))
        reasons.add(ReasonsCancelOrder("Error en la orden", 8))
        return reasons
    }
}
