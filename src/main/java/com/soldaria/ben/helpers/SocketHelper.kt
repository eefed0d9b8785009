package com.soldaria.ben.helpers

import android.util.Log

import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.google.gson.Gson
import com.soldaria.ben.models.Order

object SocketHelper {
    const val TAG = "SOCKETHELPER" //TAG
    /**
     * Created once, on first use of SocketHelper, and shared by every listener below.
     */
    var socket:Socket = IO.socket(System.getProperty("ben.socket", "https://socket.example")) //socket link
    var delegate:IOrderChanged? = null //orderChangedListener
    var lDelegate:ArrayList<ILocationDelivery> = ArrayList<ILocationDelivery>() //ILocationDelivery listener array
    var ordersKeys:ArrayList<String> = ArrayList<String>() //delivery orders


    fun start() {
        try {

            //adding on connect listener
            socket.off(Socket.EVENT_CONNECT)
            // Removing before re-adding keeps a single handler when start() runs repeatedly.
            socket.on(Socket.EVENT_CONNECT) {
                Log.d(TAG,"Conectado")
            }

            //adding on disconnect listener
            socket.off(Socket.EVENT_DISCONNECT)
            socket.on(Socket.EVENT_DISCONNECT) {
                Log.d(TAG,"Desconectado")
            }

            //adding on error listener
            socket.off(Socket.EVENT_ERROR)
            socket.on(Socket.EVENT_ERROR) { args ->
                for(i in 0 until args.size) {
                    Log.d(TAG,"Error " + args[i])
                }
            }

            //Connect
            if(!socket.connected()) {
                // Skipped when already connected, so repeated start() calls don't reopen the
                // connection.
                socket.connect()
            }
        }
        catch (error: Error) {
            Log.d(TAG,error.localizedMessage)
        }
    }

    fun listenToOrder() {
        try {


            // The event is per user, e.g. id 42 gives "user_orders_42". It is read at call time,
            // so a new user needs another call.
            val userId = UserHelper.user.id

            //adding on estado_orden listener
            socket.off("user_orders_" + userId)
            socket.on("user_orders_" + userId) { args ->
                if (args.isEmpty()) {
                    //If empty stop
                } else {
                    // Only the first argument is parsed; the rest are just logged.
                    val orderString = args[0].toString();
                    for (i in args.indices) {
                        Log.d(TAG, args[i].toString())
                    }

                    //Cast json to Order
                    val order: Order? = orderString.casToOrder()
                    // With no parsed order or no delegate, the update is dropped. Only one
                    // delegate receives order changes.
                    if (order != null && delegate != null) {
                        delegate!!.orderChanged(order)
                        Log.d(TAG,order.estado) //imprime el estado orden
                    } else {
                        Log.d(TAG,"NO HUBO NADA")
                    }
                }
            }
        } catch (error: Error) {
            Log.d(TAG,error.localizedMessage)
        }
    }

    private fun String.casToOrder(): Order? {
        return Gson().fromJson(this, Order::class.java)
    }

//proceso para eliminar todo
    fun removeAll() {
        try {
            // off() without arguments removes every handler, including delivery ones, but
            // ordersKeys keeps its entries.
            socket.off()
            socket.disconnect()
        }
        catch (error: Error) {
            Log.d(TAG,error.localizedMessage)
        }
    }

//listener de cambios de ubicacion de entrega
    fun addLocationListener(delegate:ILocationDelivery){
        // Removing first keeps each listener registered once and moves it to the end.
        lDelegate.remove(delegate)
        lDelegate.add(delegate)
    }

//listen to delivery by clave
    fun listenToDelivery(clave:String){
        // This ensures a connection and the base handlers exist before subscribing.
        start()

        // The same clave can be appended more than once.
        ordersKeys.add(clave)

        socket.off("coo_" + clave)
        socket.on("coo_" + clave) { args ->
            if(args.isEmpty()) {
                //If empty stop
            } else {
                val locationString = args[0].toString();

                //Cast json to LocationOrder
                val locationOrder:LocationOrder? = locationString.casToLocation()

                if(locationOrder != null) {

                    // Every listener gets every delivery's update, so the clave is passed for
                    // filtering. A copy is walked: screens add and remove listeners on the UI thread.
                    for(delivery in lDelegate.toList()) {
                        delivery.onLocationChanged(locationOrder,clave)
                    }

                }
            }
        }
    }

//detener escucha de un delivery
    fun stopListeningToDelivery(clave:String){
        // The clave stays in ordersKeys.
        socket.off("coo_" + clave)
    }

    private fun String.casToLocation(): LocationOrder? {
        return Gson().fromJson(this, LocationOrder::class.java)
    }

//detener escucha k de todos los devivery
    fun stopListeningToAllDeliveries(){
        // Calling start() here re-attaches the base handlers and reconnects if disconnected.
        start()
        for(key in ordersKeys) {
            socket.off("coo_" + key)
        }
        ordersKeys.clear()
    }

}
