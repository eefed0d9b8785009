// Stand-in for the app's Socket.IO server: relays back-end events (user_orders_<id>, coo_<clave>) to every connected socket.
package stubs.server

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOServer
import com.google.gson.JsonElement
import java.net.ServerSocket

object Relay {
    private var server: SocketIOServer? = null

    fun start(port: Int): Int {
        val config = Configuration()
        config.hostname = "127.0.0.1"
        config.port = if (port != 0) port else ServerSocket(0).use { it.localPort }
        config.socketConfig.isReuseAddress = true
        server = SocketIOServer(config).also { it.start() }
        return config.port
    }

    fun stop() {
        server?.stop()
        server = null
    }

    /** Broadcast to all; the payload must be a Map/List/primitive tree (Jackson writes it as JSON). */
    fun emit(event: String, payload: Any?) {
        println("[socket] $event")
        server?.broadcastOperations?.sendEvent(event, payload)
    }

    /** A Gson tree as plain Map/List values, keeping integral numbers integral (dates stay ISO strings). */
    fun plain(e: JsonElement): Any? = when {
        e.isJsonNull -> null
        e.isJsonObject -> e.asJsonObject.entrySet().associateTo(LinkedHashMap()) { it.key to plain(it.value) }
        e.isJsonArray -> e.asJsonArray.map { plain(it) }
        e.asJsonPrimitive.isNumber -> e.asBigDecimal.let { if (it.scale() <= 0) it.toLong() else it.toDouble() }
        e.asJsonPrimitive.isBoolean -> e.asBoolean
        else -> e.asString
    }
}
