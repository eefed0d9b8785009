// Stand-in for the app's back end and socket server: starts both on 127.0.0.1 and points the app's settings at them.
package stubs.server

object Servers {
    /** e.g. http://127.0.0.1:41234/api (the app's ben.api) */
    var api = ""
        private set
    /** e.g. http://127.0.0.1:41235 (the app's ben.socket) */
    var socket = ""
        private set

    /** Ports 0 = free ports. Reloads the seed ([seed] path, see State.load) and sets the system properties ben.api and ben.socket. */
    @Synchronized
    fun start(httpPort: Int = 0, socketPort: Int = 0, seed: String? = null): Servers {
        stop()
        State.load(seed)
        api = "http://127.0.0.1:${Http.start(httpPort)}/api"
        socket = "http://127.0.0.1:${Relay.start(socketPort)}"
        System.setProperty("ben.api", api)
        System.setProperty("ben.socket", socket)
        return this
    }

    @Synchronized
    fun stop() {
        Http.stop()
        Relay.stop()
    }
}

/** Arguments: [httpPort] [socketPort] (default 0 = free ports). */
fun main(args: Array<String>) {
    Servers.start(args.getOrNull(0)?.toInt() ?: 0, args.getOrNull(1)?.toInt() ?: 0)
    println("ben.api=${Servers.api} ben.socket=${Servers.socket}")
    Thread.currentThread().join()
}
