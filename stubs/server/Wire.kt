// Stand-in for the app's back end: the JSON reply shapes it sends, field for field as the app's models read them.
package stubs.server

import java.util.Date

class FlagResponse(val flag: Boolean, val error: String?)
class FlagMessage(val error: String?, val message: String, val flag: Boolean)
class NumberResponse(val number: Int?, val error: String?)
class UserLogin(val error: String?, val token: String?, val user: Usuario?)
class UploadImageResult(val message: String?, val url: String?, val blob: String?)
class OrderResponse(val orden: Order?, val message: String?)
class OrdenDetalleResponse(val orden: OrdenDetalle?, val message: String?)
class OrdersResponse(val orders: List<Order>?, val message: String?)
class UserAddress(val direcciones: List<Direccion>?, val message: String?)
class StatusStores(val enlinea: Boolean, val negocios: List<EStore>)
class EStore(val id: Int, val nombre: String, val disponible: Boolean)
class ErrorBody(val error: String)

class Imagen(val blob: String, val imagen: String, val imagen_lg: String, val imagen_md: String, val imagen_sm: String)

class Usuario(
    val id: Int, val email: String, val telefono: String, val nombre: String, val apellidos: String, val imagen: Imagen?,
    val direcciones: List<Direccion>, val centro: Int, val id_web: Int, val poder: Int, val suspendido: Boolean
)

/** Also read from the save_address body and the seed, hence the defaults (Gson then uses the no-arg constructor). */
data class Direccion(
    var id: Int = 0, var latitud: Double = 0.0, var longitud: Double = 0.0, var nombre: String = "", var calle: String = "",
    var ciudad: String = "", var colonia: String = "", var estado: String = "", var cp: String = "", var pais: String = "",
    var direccion: String = "", var nombre_comun: String = "", var detalle: String = "", var descripcion: String = ""
)

class HomeData(val tipos_negocio: List<StoreTypes>, val negocios: List<Store>, val promociones: List<Promotion>)
class StoreTypes(
    val id: Int, val nombre: String, val descripcion: String, val texto_blanco: Boolean, val imagen: Imagen,
    val prioridad: Int, val cuantos_negocios: Int, val negocios: List<Store>
)
class Store(
    val id_centro: Int, val id: Int, val nombre: String, val descripcion: String, val min_tiempo: Int, val max_tiempo: Int,
    val latitud: Double, val longitud: Double, val disponible: Boolean, val abierto: Boolean, val servicio: Double,
    val centro: Center, val punto_reparto: NearPoint, val imagenes: List<Imagen>, val categorias: List<Category>,
    val horarios: List<Horario>, val reputacion: Reputacion, val rating: Double, val rates: Int, val prioridad: Int
)
class Center(val id: Int, val nombre: String, val tipo: Int, val enlinea: Boolean)
class NearPoint(val centro: Int, val id: Int, val nombre: String, val radio: Double, val extra: Double, val min_compra: Double)
class Category(val nombre: String)
class Horario(val dia: Int, val hora: Int)
class Reputacion(val ordenes: Int, val atendidas: Int, val porcentaje_atendidas: Double)
class Promotion(
    val indice: Int, val id: Int, val difusion: Int, val centro: Int, val negocio: Int, val producto: Int, val medida: String,
    val sabor: Int, val nombre: String, val titulo: String, val abierto: Boolean, val enlinea: Boolean,
    val imagenes: List<Imagen>, val info: String, val imagen: Imagen?
)

class Product(
    val centro: Int, val negocio: Int, val id: Int, val product_id: Int, val tipo_negocio: Int, val categoria: String,
    val id_categoria: Int, val nombre: String, val descripcion: String, val suficiente: Boolean, val imagen: Imagen?,
    val sabores: List<Sabor>, val opcionales: List<Opcional>, val ingredientes_extra: List<IngredienteExtra>,
    val promocion: Promocion?
)
class Sabor(val centro: Int, val negocio: Int, val producto: Int, val id: Int, val sabor: String, val descripcion: String, val medidas: List<Medida>)
class Medida(
    val centro: Int, val negocio: Int, val producto: Int, val sabor: Int, val id: Int, val medida: String,
    val combinable: Boolean, val precio: Double, val max_piezas: Int, val imagen: Imagen?
)
class Opcional(val centro: Int, val negocio: Int, val producto: Int, val id: Int, val nombre: String, val obligatorio: Boolean, val max: Int, val opciones: List<Opcion>)
class Opcion(val centro: Int, val negocio: Int, val producto: Int, val opcion: Int, val id: Int, val nombre: String, val precio: Double, val es_porciento: Boolean)
class IngredienteExtra(val centro: Int, val negocio: Int, val id: Int, val nombre: String, val precio: Double, val es_porciento: Boolean)
class Promocion(
    val id: Int, val centro: Int, val negocio: Int, val producto: Int, val sabor: Int, val medida: String, val nombre: String,
    val titulo: String, val tipo: Int, val tipo_tiempo: Int, val menos_precio: Double, val descuento: Int
)

class Order(
    val centro: Int, val negocio: Int, val id: Int, val clave: String, val cantidad_productos: Int, val servicio: Int,
    val total_productos: Double, val descuento: Double, val total: Double, val comentarios: String, val estado: String,
    val id_estado: Int, val razon_cancelacion: String, val o_direccion: ODireccion, val o_negocio: ONegocio,
    val o_repartidor: ORepartidor?, val calificacion: Rating?, val calificado: Boolean, val registro: Date
)
class ODireccion(
    val centro: Int, val negocio: Int, val orden: Int, val latitud: Double, val longitud: Double, val nombre: String,
    val calle: String, val ciudad: String, val colonia: String, val estado: String, val cp: String, val pais: String, val direccion: String
)
class ONegocio(val centro: Int, val id: Int, val nombre: String, val descripcion: String, val min_tiempo: Int, val max_tiempo: Int, val imagenes: List<Imagen>)
class ORepartidor(val centro: Int, val id: Int, val orden: Int, val nombre: String, val imagen: Imagen)
class Rating(val rating: Double, val comentarios: String)

class OrderCenter(
    val centro: Int, val negocio: Int, val id: Int, val nombre_negocio: String, val clave: String, val orden_dia: Int,
    val cliente: Int, val nombre_cliente: String, val imagen: Imagen?, val telefono: String, val direccion: String,
    val nombre_comun: String, val detalle: String, val descripcion: String, val latitud: Double, val longitud: Double,
    val cantidad_productos: Int, val servicio: Int, val total_productos: Double, val total: Double, val comentarios: String,
    val estado: String, val id_estado: Int, val registro: Date
)
class OrdenDetalle(
    val centro: Int, val negocio: Int, val id: Int, val clave: String, val cantidad_productos: Int, val servicio: Double,
    val total_productos: Double, val descuento: Double, val total: Double, val comentarios: String, val estado: String,
    val id_estado: Int, val productos: List<ProductoDetalle>, val direccion: ODireccion
)
class ProductoDetalle(
    val id: Int, val producto: Int, val nombre: String, val medida: String, val cantidad: Int, val precio: Double,
    val total: Double, val comentarios: String, val opciones: List<OpcionesDetalle>, val ie: List<IEDetalle>
)
class OpcionesDetalle(val id: Int, val id_opcional: Int, val producto: Int, val opcional: String, val opcion: String, val cantidad: Int, val precio: Double, val total: Double)
class IEDetalle(val id: Int, val id_ie: Int, val producto: Int, val ingrediente_extra: String, val cantidad: Int, val precio: Double, val total: Double)
class Repartidor(val id: Int, val nombre: String, val imagen: Imagen)

/** tipo goes out as the string "1".."4" the app's MessageType maps. */
class Messages(val usuario: Int, val id: Int, val mensaje: String, val tipo: String, val datos: String, val fecha: Date, val visto: Boolean)
