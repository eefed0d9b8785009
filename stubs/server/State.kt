// Stand-in for the app's back end: its in-memory data (seeded from seed.json) and the rules it keeps.
package stubs.server

import com.google.gson.Gson
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDateTime
import java.util.Calendar
import java.util.Date
import javax.imageio.ImageIO
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

// Seed records: every parameter has a default, so Gson builds them through the no-arg constructor.
class CenterRec(var id: Int = 0, var nombre: String = "", var tipo: Int = 1, var enlinea: Boolean = true)
class TypeRec(var id: Int = 0, var nombre: String = "", var descripcion: String = "", var texto_blanco: Boolean = false,
              var prioridad: Int = 0, var color: String = "#9E9E9E")
class HoursRec(var dias: List<Int> = listOf(), var de: Int = 0, var a: Int = 24)
class ZoneRec(var id: Int = 0, var nombre: String = "", var radio: Double = 0.0, var extra: Double = 0.0, var min_compra: Double = 0.0)
class StoreRec(var id_centro: Int = 0, var id: Int = 0, var tipo: Int = 0, var nombre: String = "", var descripcion: String = "",
               var min_tiempo: Int = 0, var max_tiempo: Int = 0, var latitud: Double = 0.0, var longitud: Double = 0.0,
               var disponible: Boolean = true, var servicio: Double = 0.0, var prioridad: Int = 0, var color: String = "#9E9E9E",
               var categorias: List<String> = listOf(), var horario: List<HoursRec> = listOf(), var zonas: List<ZoneRec> = listOf())
class MeasureRec(var id: Int = 0, var medida: String = "", var combinable: Boolean = false, var precio: Double = 0.0, var max_piezas: Int = 1)
class FlavorRec(var id: Int = 0, var sabor: String = "", var descripcion: String = "", var medidas: List<MeasureRec> = listOf())
/** An option of an optional, or an extra ingredient: both carry the same four fields. */
class OptionRec(var id: Int = 0, var nombre: String = "", var precio: Double = 0.0, var es_porciento: Boolean = false)
class OptionalRec(var id: Int = 0, var nombre: String = "", var obligatorio: Boolean = false, var max: Int = 1, var opciones: List<OptionRec> = listOf())
class ProductRec(var centro: Int = 0, var negocio: Int = 0, var id: Int = 0, var product_id: Int = 0, var categoria: String = "",
                 var id_categoria: Int = 0, var nombre: String = "", var descripcion: String = "", var suficiente: Boolean = false,
                 var color: String? = null, var sabores: List<FlavorRec> = listOf(), var opcionales: List<OptionalRec> = listOf(),
                 var ingredientes_extra: List<OptionRec> = listOf())
class PromoRec(var id: Int = 0, var difusion: Int = 0, var centro: Int = 0, var negocio: Int = 0, var producto: Int = 0, var sabor: Int = 0,
               var medida: String = "", var nombre: String = "", var titulo: String = "", var info: String = "", var tipo: Int = 0,
               var tipo_tiempo: Int = 0, var menos_precio: Double = 0.0, var descuento: Int = 0, var banner: String? = null, var clicks: Int = 0)
class UserRec(var id: Int = 0, var email: String = "", var telefono: String = "", var password: String = "", var nombre: String = "",
              var apellidos: String = "", var centro: Int = 0, var poder: Int = 0, var id_web: Int = 0, var suspendido: Boolean = false,
              var color: String? = null, var token: String? = null, var direcciones: MutableList<Direccion> = mutableListOf(),
              var imagen: String? = null) {
    fun fullName() = "$nombre $apellidos".trim()
    fun manages(centro: Int) = this.centro == centro && centro > 0 && poder > 0
}
class MsgRec(var id: Int = 0, var usuario: Int = 0, var mensaje: String = "", var tipo: Int = 3, var datos: String = "",
             var horas: Int = 0, var fecha: Date = Date(), var visto: Boolean = false, var oculto: Boolean = false)
class Seed(var centros: List<CenterRec> = listOf(), var tipos_negocio: List<TypeRec> = listOf(), var negocios: List<StoreRec> = listOf(),
           var productos: List<ProductRec> = listOf(), var promociones: List<PromoRec> = listOf(), var usuarios: List<UserRec> = listOf(),
           var mensajes: List<MsgRec> = listOf(), var razones_cliente: Map<Int, String> = mapOf(), var razones_negocio: Map<Int, String> = mapOf())

class OrderRec(val id: Int, val centro: Int, val negocio: Int, val clave: String, val ordenDia: Int, val cliente: Int, val registro: Date,
               val dir: Direccion, val latCliente: Double, val lngCliente: Double, val comentarios: String, val pr: Int,
               val productos: List<ProductoDetalle>, val servicio: Int, val totalProductos: Double, val descuento: Double, val cantidad: Int) {
    var idEstado = 0
    var razon = ""
    /** 0 = not cancelled, 1 = by the customer, 2 = by the business. */
    var canceladaPor = 0
    var repartidor = 0
    var calificacion: Rating? = null
    var posicion: Pair<Double, Double>? = null
    val total get() = totalProductos + servicio
}
class PushToken(val token: String, var os: String, var deviceId: String, var userId: Int?)
class Push(val userId: Int, val body: String, val type: String, val tokens: List<String>)
class Image(val type: String, val bytes: ByteArray)
class HttpError(val status: Int, message: String) : RuntimeException(message)

object State {
    val ESTADOS = mapOf(0 to "Enviada", 1 to "Recibida", 2 to "En preparación", 3 to "Repartidor asignado", 4 to "En camino",
        5 to "Entregada", 100 to "Cancelada")
    private val random = SecureRandom()

    lateinit var seed: Seed
    val centers = mutableListOf<CenterRec>()
    val stores = mutableListOf<StoreRec>()
    val users = mutableListOf<UserRec>()
    val messages = mutableListOf<MsgRec>()
    val orders = mutableListOf<OrderRec>()
    val sessions = mutableMapOf<String, Int>()
    val smsCodes = mutableMapOf<String, Pair<String, Long>>()
    val verifiedPhones = mutableSetOf<String>()
    val resetTokens = mutableMapOf<String, String>()
    val pushTokens = mutableListOf<PushToken>()
    val pushes = mutableListOf<Push>()
    val images = mutableMapOf<String, Image>()
    private var nextAddress = 1
    private var uploads = 0

    /** Seed file: [path], else system property ben.seed, else seed.json on the class path, else stubs/server/seed.json. */
    @Synchronized
    fun load(path: String? = null) {
        val file = (path ?: System.getProperty("ben.seed"))?.let { File(it) }
        val text = file?.readText() ?: State::class.java.getResource("/stubs/server/seed.json")?.readText()
            ?: State::class.java.getResource("/seed.json")?.readText() ?: File("stubs/server/seed.json").readText()
        seed = Gson().fromJson(text, Seed::class.java)
        listOf(centers, stores, users, messages, orders).forEach { it.clear() }
        listOf(sessions, smsCodes, resetTokens, images).forEach { it.clear() }
        listOf(verifiedPhones, pushTokens, pushes).forEach { it.clear() }
        centers += seed.centros
        stores += seed.negocios
        users += seed.usuarios
        messages += seed.mensajes
        val now = System.currentTimeMillis()
        messages.forEach { it.fecha = Date(now - it.horas * 3_600_000L) }
        users.forEach { u ->
            u.password = hash(u.password)
            u.token?.let { sessions[it] = u.id }
            u.color?.let { u.imagen = addPng("user_${u.id}.png", it) }
        }
        nextAddress = (users.flatMap { it.direcciones }.maxOfOrNull { it.id } ?: 0) + 1
        uploads = 0
        addPng("user_default.png", "#9E9E9E")
        seed.tipos_negocio.forEach { addPng("type_${it.id}.png", it.color) }
        stores.forEach { addPng(storeImage(it), it.color) }
        seed.productos.forEach { p -> p.color?.let { addPng("product_${p.id}.png", it) } }
        seed.promociones.forEach { p -> p.banner?.let { addPng("promo_${p.id}.png", it) } }
    }

    /** The last SMS code generated for [phone] (the replacement has no SMS gateway). */
    fun smsCode(phone: String): String? = smsCodes[phone]?.first

    // ---- images
    fun addPng(key: String, color: String): String {
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.decode(color)
        g.fillRect(0, 0, 64, 64)
        g.dispose()
        images[key] = Image("image/png", ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray())
        return key
    }
    fun addUpload(user: UserRec, type: String, bytes: ByteArray): String {
        val key = "photo_${user.id}_${++uploads}.jpg"
        images[key] = Image(type, bytes)
        return key
    }
    fun storeImage(s: StoreRec) = "store_${s.id_centro}_${s.id}.png"

    // ---- users and sessions
    fun hash(pwd: String): String =
        MessageDigest.getInstance("SHA-256").digest("ben:$pwd".toByteArray()).joinToString("") { "%02x".format(it) }
    fun randomHex() = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    fun newToken(u: UserRec): String {
        val token = randomHex()
        sessions[token] = u.id
        return token
    }
    fun userByToken(token: String?): UserRec? = token?.let { sessions[it] }?.let { user(it) }
    fun user(id: Int) = users.firstOrNull { it.id == id }
    fun last10(phone: String) = phone.filter { it.isDigit() }.takeLast(10)
    fun usersByPhone(phone: String) = last10(phone).let { p -> users.filter { p.length == 10 && last10(it.telefono) == p } }
    fun userByEmail(email: String) = users.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }
    fun newSmsCode(phone: String): String {
        val code = "%04d".format(random.nextInt(10000))
        smsCodes[phone] = code to System.currentTimeMillis() + 10 * 60_000L
        return code
    }

    // ---- stores
    fun center(id: Int) = centers.first { it.id == id }
    fun store(centro: Int, id: Int) = stores.firstOrNull { it.id_centro == centro && it.id == id }
    fun products(centro: Int, negocio: Int) = seed.productos.filter { it.centro == centro && it.negocio == negocio }
    fun promoFor(p: ProductRec) = seed.promociones.firstOrNull { it.centro == p.centro && it.negocio == p.negocio && it.producto == p.id }
    fun typeOf(s: StoreRec) = seed.tipos_negocio.first { it.id == s.tipo }

    /** Calendar's day numbers match the app's horarios: 1 = Sunday … 7 = Saturday. */
    fun abierto(s: StoreRec, now: LocalDateTime = LocalDateTime.now()): Boolean {
        val dia = now.dayOfWeek.value % 7 + 1
        return s.horario.any { dia in it.dias && now.hour >= it.de && now.hour < it.a }
    }
    fun available(s: StoreRec) = s.disponible && abierto(s) && center(s.id_centro).enlinea
    fun horarios(s: StoreRec) = s.horario.flatMap { h -> h.dias.flatMap { d -> (h.de..h.a).map { Horario(d, it) } } }.sortedBy { it.dia }

    /** Distance in km (haversine). Delivery-zone radios are in km. */
    fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val r = Math.toRadians(1.0)
        val a = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(a))
    }
    /** The smallest delivery zone of [s] holding the point, or null when the store does not serve it. */
    fun zoneFor(s: StoreRec, lat: Double, lng: Double): ZoneRec? =
        km(s.latitud, s.longitud, lat, lng).let { d -> s.zonas.filter { d <= it.radio }.minByOrNull { it.radio } }

    fun reputacion(s: StoreRec): Reputacion {
        val mine = orders.filter { it.centro == s.id_centro && it.negocio == s.id }
        val atendidas = mine.count { !(it.idEstado == 100 && it.canceladaPor == 2) }
        return Reputacion(mine.size, atendidas, if (mine.isEmpty()) 0.0 else 100.0 * atendidas / mine.size)
    }
    fun ratings(s: StoreRec) = orders.filter { it.centro == s.id_centro && it.negocio == s.id }.mapNotNull { it.calificacion?.rating }

    // ---- orders
    fun order(negocio: Int, id: Int) = orders.firstOrNull { it.negocio == negocio && it.id == id }
    fun newClave(): String {
        val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        while (true) {
            val c = (1..5).map { chars[random.nextInt(chars.length)] }.joinToString("")
            if (orders.none { it.clave == c }) return c
        }
    }
    fun ordenDia(centro: Int): Int {
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.time
        return orders.count { it.centro == centro && !it.registro.before(today) } + 1
    }
    /** True when [precio] is a size price of [p], or the average of two flavors' combinable sizes at the same index. */
    fun validPrice(p: ProductRec, precio: Double): Boolean {
        val prices = p.sabores.flatMap { f -> f.medidas.map { it.precio } }.toMutableList()
        for (a in p.sabores) for (b in p.sabores) a.medidas.forEachIndexed { i, m ->
            val other = b.medidas.getOrNull(i)
            if (m.combinable && other != null) prices += (m.precio + other.precio) / 2.0
        }
        return prices.any { Math.abs(it - precio) < 0.01 }
    }

    // ---- messages and pushes (no FCM here: a push is recorded and printed)
    fun addMessage(usuario: Int, mensaje: String, tipo: Int = 3, datos: String = "") {
        messages += MsgRec((messages.maxOfOrNull { it.id } ?: 0) + 1, usuario, mensaje, tipo, datos, 0, Date())
    }
    fun push(userId: Int, body: String, type: String) {
        val tokens = pushTokens.filter { it.userId == userId }.map { it.token }
        pushes += Push(userId, body, type, tokens)
        println("[push] user $userId ($type, ${tokens.size} device(s)): $body")
    }
    fun newAddressId() = nextAddress++
}
