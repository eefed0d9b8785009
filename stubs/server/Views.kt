// Stand-in for the app's back end: builds the reply objects from the state; image URLs are absolute, on [base].
package stubs.server

class Views(private val base: String) {
    private val s = State

    fun img(key: String) = "$base/img/$key".let { Imagen(key, it, it, it, it) }

    fun usuario(u: UserRec) = Usuario(u.id, u.email, u.telefono, u.nombre, u.apellidos, u.imagen?.let { img(it) },
        u.direcciones.sortedBy { it.id }, u.centro, u.id_web, u.poder, u.suspendido)

    fun store(st: StoreRec, z: ZoneRec): Store {
        val c = s.center(st.id_centro)
        val rates = s.ratings(st)
        return Store(st.id_centro, st.id, st.nombre, st.descripcion, st.min_tiempo, st.max_tiempo, st.latitud, st.longitud,
            st.disponible, s.abierto(st), st.servicio, Center(c.id, c.nombre, c.tipo, c.enlinea),
            NearPoint(st.id_centro, z.id, z.nombre, z.radio, z.extra, z.min_compra), listOf(img(s.storeImage(st))),
            st.categorias.map { Category(it) }, s.horarios(st), s.reputacion(st), if (rates.isEmpty()) 0.0 else rates.average(),
            rates.size, st.prioridad)
    }

    /** near_stores: the stores whose delivery zones hold the point, their types and their promotions. */
    fun home(lat: Double, lng: Double): HomeData {
        val near = s.stores.mapNotNull { st -> s.zoneFor(st, lat, lng)?.let { st to it } }
            .sortedWith(compareBy({ !s.available(it.first) }, { -it.first.prioridad }, { s.km(it.first.latitud, it.first.longitud, lat, lng) }))
        val views = near.map { store(it.first, it.second) }
        val tipos = s.seed.tipos_negocio.sortedByDescending { it.prioridad }.map { t ->
            val mine = near.indices.filter { near[it].first.tipo == t.id }.map { views[it] }
            StoreTypes(t.id, t.nombre, t.descripcion, t.texto_blanco, img("type_${t.id}.png"), t.prioridad, mine.size, mine)
        }
        val promos = s.seed.promociones.filter { p -> near.any { it.first.id_centro == p.centro && it.first.id == p.negocio } }
            .mapIndexed { i, p ->
                val st = s.store(p.centro, p.negocio)!!
                Promotion(i, p.id, p.difusion, p.centro, p.negocio, p.producto, p.medida, p.sabor, st.nombre, p.titulo, s.abierto(st),
                    s.center(st.id_centro).enlinea && st.disponible, listOf(img(s.storeImage(st))), p.info,
                    p.banner?.let { img("promo_${p.id}.png") })
            }
        return HomeData(tipos, views, promos)
    }

    fun product(p: ProductRec): Product {
        val (c, n, id) = Triple(p.centro, p.negocio, p.id)
        val st = s.store(c, n)!!
        return Product(c, n, id, p.product_id, st.tipo, p.categoria, p.id_categoria, p.nombre, p.descripcion, p.suficiente,
            p.color?.let { img("product_$id.png") },
            p.sabores.map { f -> Sabor(c, n, id, f.id, f.sabor, f.descripcion,
                f.medidas.map { Medida(c, n, id, f.id, it.id, it.medida, it.combinable, it.precio, it.max_piezas, null) }) },
            p.opcionales.map { o -> Opcional(c, n, id, o.id, o.nombre, o.obligatorio, o.max,
                o.opciones.map { Opcion(c, n, id, o.id, it.id, it.nombre, it.precio, it.es_porciento) }) },
            p.ingredientes_extra.map { IngredienteExtra(c, n, it.id, it.nombre, it.precio, it.es_porciento) },
            s.promoFor(p)?.let { Promocion(it.id, c, n, id, it.sabor, it.medida, it.nombre, it.titulo, it.tipo, it.tipo_tiempo,
                it.menos_precio, it.descuento) })
    }

    private fun oDireccion(o: OrderRec) = o.dir.let {
        ODireccion(o.centro, o.negocio, o.id, it.latitud, it.longitud, it.nombre, it.calle, it.ciudad, it.colonia, it.estado, it.cp,
            it.pais, it.direccion)
    }

    fun order(o: OrderRec): Order {
        val st = s.store(o.centro, o.negocio)!!
        val courier = s.user(o.repartidor)?.let { ORepartidor(o.centro, it.id, o.id, it.fullName(), img(it.imagen ?: "user_default.png")) }
        return Order(o.centro, o.negocio, o.id, o.clave, o.cantidad, o.servicio, o.totalProductos, o.descuento, o.total, o.comentarios,
            s.ESTADOS.getValue(o.idEstado), o.idEstado, o.razon, oDireccion(o),
            ONegocio(st.id_centro, st.id, st.nombre, st.descripcion, st.min_tiempo, st.max_tiempo, listOf(img(s.storeImage(st)))),
            courier, o.calificacion, o.calificacion != null, o.registro)
    }

    fun orderCenter(o: OrderRec): OrderCenter {
        val client = s.user(o.cliente)!!
        return OrderCenter(o.centro, o.negocio, o.id, s.store(o.centro, o.negocio)!!.nombre, o.clave, o.ordenDia, client.id,
            client.fullName(), client.imagen?.let { img(it) }, client.telefono, o.dir.direccion, o.dir.nombre_comun, o.dir.detalle,
            o.dir.descripcion, o.dir.latitud, o.dir.longitud, o.cantidad, o.servicio, o.totalProductos, o.total, o.comentarios,
            s.ESTADOS.getValue(o.idEstado), o.idEstado, o.registro)
    }

    fun detail(o: OrderRec) = OrdenDetalle(o.centro, o.negocio, o.id, o.clave, o.cantidad, o.servicio.toDouble(), o.totalProductos,
        o.descuento, o.total, o.comentarios, s.ESTADOS.getValue(o.idEstado), o.idEstado, o.productos, oDireccion(o))

    fun message(m: MsgRec) = Messages(m.usuario, m.id, m.mensaje, m.tipo.toString(), m.datos, m.fecha, m.visto)

    fun repartidor(u: UserRec) = Repartidor(u.id, u.fullName(), img(u.imagen ?: "user_default.png"))
}
