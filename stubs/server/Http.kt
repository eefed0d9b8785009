// Stand-in for the app's back end: the HTTP side (JDK HttpServer), form/multipart/JSON parsing, routing and replies.
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date

class Part(val name: String, val filename: String?, val type: String?, val bytes: ByteArray) {
    /** Text parts may arrive raw or JSON-quoted, depending on the app's converters. */
    val text get() = String(bytes, Charsets.UTF_8).trim().removeSurrounding("\"")
}

class Req(val ex: HttpExchange, private val pathParams: Map<String, String>, val body: ByteArray) {
    val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}")
    val views = Views(base)
    private val contentType = ex.requestHeaders.getFirst("Content-Type") ?: ""
    private val query = Http.urlDecoded(ex.requestURI.rawQuery ?: "")
    private val form = if (contentType.startsWith("application/x-www-form-urlencoded")) Http.urlDecoded(String(body, Charsets.UTF_8)) else mapOf()
    val parts: Map<String, Part> = if (contentType.startsWith("multipart/")) Http.multipart(contentType, body) else mapOf()
    /** The last "Bearer" Authorization header (the app's interceptor appends). */
    val token: String? = ex.requestHeaders["Authorization"]?.lastOrNull { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
    val user: UserRec? by lazy { State.userByToken(token) }

    fun me(): UserRec = user ?: throw HttpError(401, "Sesión expirada")
    fun path(name: String): Int = pathParams[name]?.toIntOrNull() ?: throw HttpError(400, "Parámetro inválido: $name")
    fun str(name: String): String = form[name] ?: query[name] ?: parts[name]?.text ?: ""
    fun num(name: String): Double = str(name).toDoubleOrNull() ?: throw HttpError(400, "Parámetro inválido: $name")
    fun json(): JsonObject = try {
        JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject
    } catch (e: Exception) {
        throw HttpError(400, "JSON inválido")
    }
}

class Route(val method: String, pattern: String, val handler: (Req) -> Any?) {
    private val segs = pattern.split("/")
    fun match(method: String, path: List<String>): Map<String, String>? {
        if (method != this.method || path.size != segs.size) return null
        val params = mutableMapOf<String, String>()
        for (i in segs.indices) when {
            segs[i].startsWith("{") -> params[segs[i].trim('{', '}')] = path[i]
            segs[i] != path[i] -> return null
        }
        return params
    }
}

object Http {
    private val dates = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
    /** Every field is sent (nulls too); dates are ISO-8601 with the zone. */
    val gson = GsonBuilder().serializeNulls().disableHtmlEscaping()
        .registerTypeAdapter(Date::class.java, JsonSerializer<Date> { d, _, _ -> JsonPrimitive(dates.format(d.toInstant().atZone(ZoneId.systemDefault()))) })
        .create()
    private var server: HttpServer? = null

    fun start(port: Int): Int {
        val srv = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        srv.createContext("/") { handle(it) }
        srv.start()
        server = srv
        return srv.address.port
    }
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val body = ex.requestBody.readBytes()
            when {
                path.startsWith("/img/") -> {
                    val img = synchronized(State) { State.images[path.removePrefix("/img/")] } ?: throw HttpError(404, "Imagen no encontrada")
                    send(ex, 200, img.type, img.bytes)
                }
                path.startsWith("/api/") -> {
                    val parts = path.removePrefix("/api/").trim('/').split("/")
                    var found: Any? = HttpError(404, "No existe $path")
                    for (r in Api.routes) {
                        val params = r.match(ex.requestMethod, parts) ?: continue
                        found = synchronized(State) { r.handler(Req(ex, params, body)) }
                        break
                    }
                    if (found is HttpError) throw found
                    if (found == Unit) send(ex, 200, null, ByteArray(0)) else json(ex, 200, found)
                }
                else -> throw HttpError(404, "No existe $path")
            }
        } catch (e: HttpError) {
            json(ex, e.status, ErrorBody(e.message ?: ""))
        } catch (e: Exception) {
            e.printStackTrace()
            json(ex, 500, ErrorBody(e.toString()))
        } finally {
            ex.close()
        }
    }

    private fun json(ex: HttpExchange, status: Int, body: Any?) =
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).toByteArray(Charsets.UTF_8))

    private fun send(ex: HttpExchange, status: Int, type: String?, bytes: ByteArray) {
        type?.let { ex.responseHeaders.set("Content-Type", it) }
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    fun urlDecoded(s: String): Map<String, String> = s.split("&").filter { it.isNotEmpty() }.associate {
        val kv = it.split("=", limit = 2)
        URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
    }

    /** multipart/form-data: bytes are mapped 1:1 to ISO-8859-1 characters to split on the boundary. */
    fun multipart(contentType: String, body: ByteArray): Map<String, Part> {
        val boundary = contentType.substringAfter("boundary=", "").substringBefore(";").trim('"')
        if (boundary.isEmpty()) throw HttpError(400, "Multipart sin boundary")
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { chunk ->
            val head = chunk.removePrefix("\r\n").substringBefore("\r\n\r\n")
            val content = chunk.removePrefix("\r\n").substringAfter("\r\n\r\n", "").removeSuffix("\r\n")
            val lines = head.split("\r\n")
            val disposition = lines.firstOrNull { it.startsWith("Content-Disposition", true) } ?: return@mapNotNull null
            fun attr(a: String) = Regex("(?:^|[; ])$a=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val name = attr("name") ?: return@mapNotNull null
            val type = lines.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(":")?.trim()
            name to Part(name, attr("filename"), type, content.toByteArray(Charsets.ISO_8859_1))
        }.toMap()
    }
}
