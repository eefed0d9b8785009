// Stand-in for the app's back end: the endpoints under /api/, working on State.
package stubs.server

import com.google.gson.JsonObject
import java.util.Date
import kotlin.math.roundToInt

object Api {
    private val s = State

    private fun JsonObject.int(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.dbl(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
    private fun JsonObject.str(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun JsonObject.list(k: String) = get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: listOf()
    private fun round2(d: Double) = Math.round(d * 100) / 100.0

    private fun manager(r: Req): UserRec = r.me().also { if (!it.manages(it.centro)) throw HttpError(403, "Solo el encargado del centro") }
    private fun managerOrCourier(u: UserRec, o: OrderRec) =
        if (u.manages(o.centro) || (o.repartidor == u.id && u.centro == o.centro)) o else throw HttpError(403, "La orden no es tuya")
    private fun ownOrder(u: UserRec, centro: Int, negocio: Int, id: Int) =
        s.order(negocio, id)?.takeIf { it.centro == centro && it.cliente == u.id }

    /** After every order change: customer inbox + push record (when [notify]) and the socket event with the customer view. */
    private fun changed(o: OrderRec, v: Views, notify: Boolean = true) {
        if (notify) {
            val text = "Tu orden #${o.clave}: ${s.ESTADOS.getValue(o.idEstado)}" + if (o.idEstado == 100) " (${o.razon})" else ""
            s.addMessage(o.cliente, text)
            s.push(o.cliente, text, if (o.idEstado == 100) "ORDER_CANCELED" else "ORDER_CHANGED")
        }
        Relay.emit("user_orders_${o.cliente}", Relay.plain(Http.gson.toJsonTree(v.order(o))))
    }

    private fun addresses(u: UserRec) = UserAddress(u.direcciones.sortedBy { it.id }, null)

    val routes = listOf(
        // ---- center status (manager)
        Route("GET", "in/center/get_status_stores") { r ->
            val u = manager(r)
            StatusStores(s.center(u.centro).enlinea, s.stores.filter { it.id_centro == u.centro }.map { EStore(it.id, it.nombre, it.disponible) })
        },
        Route("GET", "in/center/toggle_online") { r ->
            val u = r.me()
            if (!u.manages(u.centro)) FlagResponse(false, "No tienes permiso para cambiar el servicio")
            else s.center(u.centro).let { it.enlinea = !it.enlinea; FlagResponse(it.enlinea, null) }
        },
        Route("GET", "in/center/toggle_store_online/{store}") { r ->
            val u = manager(r)
            val st = s.store(u.centro, r.path("store")) ?: throw HttpError(404, "El negocio no es de tu centro")
            st.disponible = !st.disponible
            EStore(st.id, st.nombre, st.disponible)
        },
        // ---- messages
        Route("GET", "in/noti/notifications") { r ->
            val u = r.me()
            s.messages.filter { it.usuario == u.id && !it.oculto }.sortedByDescending { it.fecha }.map { r.views.message(it) }
        },
        Route("GET", "in/noti/notification_opened/{id}") { r ->
            val u = r.me()
            (s.messages.firstOrNull { it.id == r.path("id") && it.usuario == u.id } ?: throw HttpError(404, "Mensaje no encontrado")).visto = true
            Unit
        },
        Route("GET", "in/noti/hide_notification/{id}") { r ->
            val u = r.me()
            (s.messages.firstOrNull { it.id == r.path("id") && it.usuario == u.id } ?: throw HttpError(404, "Mensaje no encontrado")).oculto = true
            Unit
        },
        // ---- user
        Route("POST", "out/user/login") { r ->
            val login = r.str("user").trim()
            val u = if (login.contains("@")) s.userByEmail(login) else s.usersByPhone(login).firstOrNull()
            when {
                u == null || u.password != s.hash(r.str("password")) -> UserLogin("Usuario o contraseña incorrectos", null, null)
                u.suspendido -> UserLogin("Tu cuenta está suspendida", null, null)
                else -> UserLogin(null, s.newToken(u), r.views.usuario(u))
            }
        },
        Route("GET", "in/user/current") { r ->
            val u = r.user
            when {
                u == null -> UserLogin("Sesión expirada", null, null)
                u.suspendido -> UserLogin("Tu cuenta está suspendida", null, null)
                else -> UserLogin(null, r.token, r.views.usuario(u))
            }
        },
        Route("POST", "in/user/update_names") { r ->
            val u = r.me()
            val (nombre, apellidos) = r.str("nombre").trim() to r.str("apellidos").trim()
            if (nombre.isEmpty() || apellidos.isEmpty()) UserLogin("Escribe tu nombre y tus apellidos", null, null)
            else {
                u.nombre = nombre
                u.apellidos = apellidos
                UserLogin(null, r.token, r.views.usuario(u))
            }
        },
        Route("POST", "in/user/save_address") { r ->
            val u = r.me()
            val d = try {
                Http.gson.fromJson(String(r.body, Charsets.UTF_8), Direccion::class.java)
            } catch (e: Exception) {
                null
            }
            val i = u.direcciones.indexOfFirst { it.id == d?.id }
            when {
                d == null || d.nombre.isBlank() || d.calle.isBlank() -> UserAddress(null, "Completa los datos de la dirección")
                d.id == 0 -> { u.direcciones.add(d.copy(id = s.newAddressId())); addresses(u) }
                i < 0 -> UserAddress(null, "La dirección no existe")
                else -> { u.direcciones[i] = d; addresses(u) }
            }
        },
        Route("GET", "in/user/delete_address/{id}") { r ->
            val u = r.me()
            if (u.direcciones.removeIf { it.id == r.path("id") }) addresses(u) else UserAddress(null, "La dirección no existe")
        },
        Route("POST", "in/user/logout") { r ->
            s.sessions.remove(r.token)
            s.pushTokens.removeIf { it.token == r.str("device_token") }
            FlagResponse(true, null)
        },
        Route("POST", "in/user/push_token") { r ->
            val token = r.str("token")
            if (token.isBlank()) FlagResponse(false, "Token vacío")
            else {
                val t = s.pushTokens.firstOrNull { it.token == token } ?: PushToken(token, "", "", null).also { s.pushTokens += it }
                t.os = r.str("os")
                t.deviceId = r.str("device_id")
                t.userId = r.user?.id ?: t.userId
                FlagResponse(true, null)
            }
        },
        Route("POST", "out/user/recover_password") { r ->
            val u = s.userByEmail(r.str("email"))
            if (u == null) FlagMessage("No existe una cuenta con ese correo", "", false)
            else {
                val token = s.randomHex()
                s.resetTokens[u.email] = token
                // In this stub the reset code is only printed to standard output and no email is
                // sent, even though the reply tells the user one was.
                println("[mail] to ${u.email}: password reset code $token")
                FlagMessage(null, "Te enviamos un correo a ${u.email} con las instrucciones para recuperar tu contraseña", true)
            }
        },
        Route("POST", "in/user/update_photo") { r ->
            val u = r.me()
            val file = r.parts["file"]?.takeIf { it.bytes.isNotEmpty() }
            if (file == null) UploadImageResult("No se recibió la imagen", null, null)
            else {
                u.imagen?.takeIf { it.startsWith("photo_") }?.let { s.images.remove(it) }
                u.imagen = s.addUpload(u, file.type ?: "image/jpeg", file.bytes)
                UploadImageResult(null, r.views.img(u.imagen!!).imagen, u.imagen)
            }
        },
        // ---- registration
        Route("POST", "out/register/validate_phone") { r ->
            val phone = r.str("phone")
            if (s.last10(phone).length < 10) NumberResponse(null, "Número telefónico inválido")
            else NumberResponse(s.usersByPhone(phone).size, null)
        },
        Route("POST", "out/register/validate_email") { r -> FlagResponse(s.userByEmail(r.str("email")) != null, null) },
        Route("POST", "out/register/send_sms") { r ->
            val phone = r.str("phone")
            if (s.last10(phone).length < 10) FlagResponse(false, "Número telefónico inválido")
            else {
                // No SMS is sent in this stub; the verification code is only printed to standard
                // output.
                println("[sms] to +$phone: Hola ${r.str("name")}, tu código Ben es ${s.newSmsCode(phone)}")
                FlagResponse(true, null)
            }
        },
        Route("POST", "out/register/validate_code") { r ->
            val phone = r.str("phone")
            val sent = s.smsCodes[phone]
            val ok = sent != null && sent.first == r.str("code").trim() && sent.second > System.currentTimeMillis()
            if (ok) s.verifiedPhones += phone
            FlagResponse(ok, null)
        },
        Route("POST", "out/register/register") { r ->
            val (email, phone, pwd) = Triple(r.str("email").trim(), r.str("phone"), r.str("password"))
            val (nombre, apellidos) = r.str("nombre").trim() to r.str("apellidos").trim()
            val error = when {
                phone !in s.verifiedPhones -> "Primero valida tu número telefónico"
                !email.contains("@") -> "Correo electrónico inválido"
                nombre.isEmpty() || apellidos.isEmpty() -> "Escribe tu nombre y tus apellidos"
                pwd.length < 6 -> "La contraseña debe tener al menos 6 caracteres"
                s.userByEmail(email) != null -> "Este correo electrónico ya está siendo usado"
                s.usersByPhone(phone).isNotEmpty() -> "Este número telefónico ya está registrado"
                else -> null
            }
            if (error != null) UserLogin(error, null, null)
            else {
                val u = UserRec((s.users.maxOfOrNull { it.id } ?: 0) + 1, email, phone.filter { it.isDigit() }, s.hash(pwd), nombre, apellidos)
                s.users += u
                s.verifiedPhones -= phone
                s.smsCodes.remove(phone)
                UserLogin(null, s.newToken(u), r.views.usuario(u))
            }
        },
        // ---- stores (guests too)
        Route("GET", "out/stores/near_stores") { r -> r.views.home(r.num("latitud"), r.num("longitud")) },
        Route("GET", "out/stores/products/{centro}/{negocio}") { r ->
            s.products(r.path("centro"), r.path("negocio")).map { r.views.product(it) }
        },
        Route("GET", "out/stores/promotion_click/{centro}/{difusion}/{id}/{source}") { r ->
            val p = s.seed.promociones.firstOrNull { it.centro == r.path("centro") && it.difusion == r.path("difusion") && it.id == r.path("id") }
            p?.let { it.clicks++; FlagResponse(true, null) } ?: FlagResponse(false, "Promoción no encontrada")
        },
        // ---- customer orders
        Route("GET", "in/orders/waiting_orders") { r ->
            val u = r.me()
            OrdersResponse(s.orders.filter { it.cliente == u.id && it.idEstado in 0..4 }.sortedByDescending { it.registro }.map { r.views.order(it) }, null)
        },
        Route("GET", "in/orders/complete_orders") { r ->
            val u = r.me()
            OrdersResponse(s.orders.filter { it.cliente == u.id && it.idEstado >= 5 }.sortedByDescending { it.registro }.map { r.views.order(it) }, null)
        },
        Route("GET", "in/orders/order_detail/{centro}/{negocio}/{orden}") { r ->
            val o = ownOrder(r.me(), r.path("centro"), r.path("negocio"), r.path("orden"))
            if (o == null) OrdenDetalleResponse(null, "La orden no existe") else OrdenDetalleResponse(r.views.detail(o), null)
        },
        Route("GET", "in/orders/cancel_order/{centro}/{negocio}/{orden}/{razon}") { r ->
            val o = ownOrder(r.me(), r.path("centro"), r.path("negocio"), r.path("orden"))
            val razon = s.seed.razones_cliente[r.path("razon")]
            when {
                o == null -> NumberResponse(null, "La orden no existe")
                razon == null -> NumberResponse(null, "Razón de cancelación inválida")
                o.idEstado >= 2 -> NumberResponse(o.idEstado, null)
                else -> {
                    o.idEstado = 100
                    o.razon = razon
                    o.canceladaPor = 1
                    changed(o, r.views)
                    NumberResponse(100, null)
                }
            }
        },
        Route("POST", "in/orders/rate_store") { r ->
            val o = ownOrder(r.me(), r.num("centro").toInt(), r.num("negocio").toInt(), r.num("orden").toInt())
            val rating = r.num("rating").coerceIn(1.0, 5.0)
            when {
                o == null -> FlagResponse(false, "La orden no existe")
                o.idEstado < 5 && Date().time - o.registro.time < 2 * 3_600_000L -> FlagResponse(false, "Aún no puedes calificar esta orden")
                else -> {
                    o.calificacion = Rating(rating, r.str("comentarios").trim())
                    changed(o, r.views, notify = false)
                    FlagResponse(true, null)
                }
            }
        },
        Route("POST", "in/orders/request_order") { r -> requestOrder(r.me(), r.json(), r.views) },
        // ---- business side
        Route("GET", "in/center/pending_orders/{centro}") { r ->
            val u = r.me()
            if (!u.manages(r.path("centro"))) throw HttpError(403, "Solo el encargado del centro")
            ArrayList(s.orders.filter { it.centro == u.centro && it.idEstado in 0..4 }
                .sortedWith(compareBy({ it.idEstado }, { it.registro })).map { r.views.orderCenter(it) })
        },
        Route("GET", "in/center/pending_deliveries") { r ->
            val u = r.me()
            if (u.centro <= 0) throw HttpError(403, "Solo repartidores")
            ArrayList(s.orders.filter { it.repartidor == u.id && it.idEstado in 3..4 }
                .sortedWith(compareBy({ it.idEstado }, { it.registro })).map { r.views.orderCenter(it) })
        },
        Route("GET", "in/center/order_detail/{negocio}/{orden}") { r ->
            val o = s.order(r.path("negocio"), r.path("orden"))
            if (o == null) OrdenDetalleResponse(null, "La orden no existe")
            else OrdenDetalleResponse(r.views.detail(managerOrCourier(r.me(), o)), null)
        },
        Route("GET", "in/center/set_order_status/{negocio}/{orden}/{estado}/{razon}") { r -> setStatus(r) },
        Route("GET", "in/center/deliveries") { r ->
            val u = manager(r)
            s.users.filter { it.centro == u.centro && it.poder == 0 && !it.suspendido }.map { r.views.repartidor(it) }
        },
        Route("GET", "in/center/set_delivery/{negocio}/{orden}/{repartidor}") { r ->
            val u = r.me()
            val o = s.order(r.path("negocio"), r.path("orden"))
            val courier = s.user(r.path("repartidor"))
            when {
                o == null -> FlagResponse(false, "La orden no existe")
                !u.manages(o.centro) -> FlagResponse(false, "Solo el encargado del centro asigna repartidores")
                courier == null || courier.centro != o.centro || courier.poder > 0 || courier.suspendido ->
                    FlagResponse(false, "Repartidor no encontrado")
                o.idEstado !in 2..3 -> FlagResponse(false, "La orden está ${s.ESTADOS[o.idEstado]}: no se le puede asignar repartidor")
                else -> {
                    o.repartidor = courier.id
                    o.idEstado = 3
                    s.push(courier.id, "Tienes un reparto nuevo: orden #${o.clave}", "NEW_DELIVERY")
                    changed(o, r.views)
                    FlagResponse(true, null)
                }
            }
        },
        Route("POST", "in/center/emit_location") { r ->
            val u = r.me()
            val o = s.orders.firstOrNull { it.clave == r.str("clave") } ?: throw HttpError(404, "La orden no existe")
            managerOrCourier(u, o)
            if (o.idEstado != 4) throw HttpError(409, "La orden no está en camino")
            o.posicion = r.num("latitud") to r.num("longitud")
            Relay.emit("coo_${o.clave}", mapOf("latitud" to o.posicion!!.first, "longitud" to o.posicion!!.second))
        },
        Route("POST", "in/center/send_push") { r ->
            val u = r.me()
            val target = s.user(r.str("user").removePrefix("user_").toIntOrNull() ?: 0) ?: throw HttpError(404, "Usuario no encontrado")
            if (s.orders.none { it.cliente == target.id && it.idEstado == 4 && (it.repartidor == u.id || u.manages(it.centro)) })
                throw HttpError(403, "No llevas una orden de ese cliente")
            s.addMessage(target.id, r.str("message"))
            s.push(target.id, r.str("message"), r.str("type"))
        },
    )

    /** request_order: the server recomputes the totals from the posted lines and its own store data. */
    private fun requestOrder(u: UserRec, b: JsonObject, v: Views): OrderResponse {
        fun refuse(msg: String) = OrderResponse(null, msg)
        if (u.suspendido) return refuse("Tu cuenta está suspendida")
        val st = s.store(b.int("centro"), b.int("negocio")) ?: return refuse("El negocio no existe")
        if (!s.available(st)) return refuse("El negocio no está disponible en este momento")
        val idDir = b.int("id_direccion")
        val dir = if (idDir > 0) u.direcciones.firstOrNull { it.id == idDir }?.copy() ?: return refuse("La dirección de entrega no existe")
        else Direccion(0, b.dbl("latitud"), b.dbl("longitud"), "Ubicación actual", direccion = b.str("direccion"),
            detalle = b.str("detalle"), descripcion = b.str("descripcion"))
        val zone = s.zoneFor(st, dir.latitud, dir.longitud) ?: return refuse("El negocio no entrega en esta dirección")
        val lines = b.list("ordenes")
        if (lines.isEmpty()) return refuse("La orden está vacía")
        val catalog = s.products(st.id_centro, st.id)
        val opciones = b.list("opciones").filter { it.str("opcion").isNotEmpty() }
        val extras = b.list("ie")
        var suficiente = false
        val productos = lines.map { l ->
            val p = catalog.firstOrNull { it.product_id == l.int("producto") } ?: return refuse("Producto no encontrado: ${l.str("nombre")}")
            val (id, cantidad, precio) = Triple(l.int("id"), l.int("cantidad"), l.dbl("precio"))
            if (cantidad < 1) return refuse("Cantidad inválida: ${p.nombre}")
            if (!s.validPrice(p, precio)) return refuse("El precio de ${p.nombre} cambió, vuelve a armar tu orden")
            suficiente = suficiente || p.suficiente
            val ops = opciones.filter { it.int("id") == id }.map {
                OpcionesDetalle(id, it.int("id_opcional"), it.int("producto"), it.str("opcional"), it.str("opcion"), it.int("cantidad"),
                    it.dbl("precio"), round2(it.int("cantidad") * it.dbl("precio")))
            }
            val ies = extras.filter { it.int("id") == id }.map {
                IEDetalle(id, it.int("id_ie"), it.int("producto"), it.str("ingrediente_extra"), it.int("cantidad"), it.dbl("precio"),
                    round2(it.int("cantidad") * it.dbl("precio")))
            }
            val descuento = l.dbl("descuento").coerceIn(0.0, cantidad * precio)
            val total = (cantidad * precio - descuento + ops.sumOf { it.total } + ies.sumOf { it.total }).roundToInt().toDouble()
            descuento to ProductoDetalle(id, l.int("producto"), l.str("nombre"), l.str("medida"), cantidad, precio, total,
                l.str("comentarios"), ops, ies)
        }
        if (!suficiente) return refuse("Para poder enviar la orden, es necesario que eligas algún producto marcado como suficiente")
        val totalProductos = productos.sumOf { it.second.total }
        if (totalProductos < zone.min_compra) return refuse("El mínimo de compra para este negocio es de $${"%.2f".format(zone.min_compra)}")
        val o = OrderRec((s.orders.maxOfOrNull { it.id } ?: 0) + 1, st.id_centro, st.id, s.newClave(), s.ordenDia(st.id_centro), u.id, Date(),
            dir, b.dbl("latitud_cliente"), b.dbl("longitud_cliente"), b.str("comentarios"), zone.id, productos.map { it.second },
            (st.servicio + zone.extra).roundToInt(), totalProductos, round2(productos.sumOf { it.first }), productos.sumOf { it.second.cantidad })
        s.orders += o
        s.users.filter { it.manages(o.centro) }.forEach { s.push(it.id, "Nueva orden #${o.clave} en ${st.nombre}", "NEW_ORDER") }
        changed(o, v, notify = false)
        return OrderResponse(v.order(o), null)
    }

    /** set_order_status: manager 0→1, 0→2, 1→2, 3→4, 4→5, any open state → 100; the assigned courier 3→4, 4→5 and → 100 (reasons 2, 3). */
    private fun setStatus(r: Req): NumberResponse {
        val o = s.order(r.path("negocio"), r.path("orden")) ?: return NumberResponse(null, "La orden no existe")
        val u = r.me()
        val manager = u.manages(o.centro)
        managerOrCourier(u, o)
        val (estado, cur) = r.path("estado") to o.idEstado
        fun no(msg: String) = NumberResponse(cur, msg)
        if (estado == 100) {
            val razon = s.seed.razones_negocio[r.path("razon")] ?: return no("Razón de cancelación inválida")
            if (cur >= 5) return no("La orden ya está ${s.ESTADOS[cur]}")
            if (!manager && r.path("razon") !in listOf(2, 3)) return no("Como repartidor solo puedes cancelar si el cliente no salió o no se encontró la dirección")
            o.razon = razon
            o.canceladaPor = 2
        } else {
            if (estado == 3) return no("Para asignar un repartidor usa \"Asignar repartidor\"")
            val allowed = when (estado) {
                1 -> cur == 0
                2 -> cur == 0 || cur == 1
                4 -> cur == 3
                5 -> cur == 4
                else -> return no("Estado inválido")
            }
            if (!allowed) return no("La orden está ${s.ESTADOS[cur]}: no puede pasar a ${s.ESTADOS[estado]}")
            if (!manager && estado < 4) return no("Solo el negocio puede cambiar la orden a ${s.ESTADOS[estado]}")
        }
        o.idEstado = estado
        changed(o, r.views)
        return NumberResponse(estado, null)
    }
}
