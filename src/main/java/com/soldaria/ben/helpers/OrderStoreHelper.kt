/*
 * Holds the shopping cart in memory as one shared list of product orders and one list of comments
 * per store, with orders matched to a store by their centro and negocio fields. A caller builds an
 * order with getNewOrderForStore, stores it with addProductToCart (which assigns its id), and
 * replaces or removes it with updateProductOrder or deleteProductOrder. The read methods filter
 * the same list to produce totals, display cells, checks before sending and the JSON request body.
 * resetOrderForStore clears one store's orders and comments.
 */
package com.soldaria.ben.helpers

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.soldaria.ben.models.OptionalsOrder
import com.soldaria.ben.models.Product
import com.soldaria.ben.models.ProductOrder
import com.soldaria.ben.models.SelectProductComments
import com.soldaria.ben.models.Store
import com.soldaria.ben.utils.asCurrency
import com.soldaria.ben.utils.VARS

object OrderStoreHelper {
    private var orders: ArrayList<ProductOrder> = arrayListOf()
    /**
     * addCommentsForStore deletes any entry for the store before adding, so it keeps at most one
     * entry per store.
     */
    private var comments: ArrayList<OrderComments> = arrayListOf()

    /**
     * The returned order is not yet in the cart. A non-obligatory optional starts at -1, meaning
     * nothing is chosen. An obligatory optional defaults to the id of its first option, and
     * first() throws if that optional has no options.
     */
    fun getNewOrderForStore(product: Product, flavor: Int): ProductOrder {
        val order = ProductOrder(product.centro, product.negocio, product, sabor = flavor)
        order.size = 0
        for (optional in product.opcionales) {
            val optionId: Int = if (!optional.obligatorio) {
                -1
            } else {
                optional.opciones.first().id
            }
            order.optionals.add(OptionalsOrder(optional.id, optionId))
        }
        return order
    }

    /**
     * Matches on store, product and order id together, and returns null when the order is not in
     * the cart.
     */
    fun getEditOrderForStore(product: Product, id: Int): ProductOrder? {
        return orders.firstOrNull {
            it.centro == product.centro && it.negocio == product.negocio && it.producto.id == product.id && it.id == id
        }
    }

    fun addProductToCart(product: Product, order: ProductOrder) {
        // Ids are unique within a store, not within a product, which lets deleteProductOrder match
        // on store and id alone.
        order.id = getNextIndex(product)
        orders.add(order)
    }

    /**
     * The order ends up at the end of the list. Display cells are sorted by id, so the visible
     * order does not change.
     */
    fun updateProductOrder(order: ProductOrder) {
        deleteProductOrder(order)
        orders.add(order)
    }

    /**
     * Removes only the first entry with the same store and id, and does nothing when there is no
     * match.
     */
    fun deleteProductOrder(order: ProductOrder) {
        var i = -1
        for (o in orders.indices) {
            if (orders[o].centro == order.centro && orders[o].negocio == order.negocio && orders[o].id == order.id) {
                i = o
                break
            }
        }
        if (i >= 0 && orders.size > i)
            orders.removeAt(i)
    }

    /**
     * Returns the highest id among the store's orders plus one, or 1 for an empty store. For
     * example, ids 1, 2 and 5 give 6. After the order with the highest id is deleted, that id can
     * be given out again.
     */
    private fun getNextIndex(product: Product): Int {
        val productOrders: List<ProductOrder> = orders.filter {
            it.centro == product.centro && it.negocio == product.negocio
        }
        val lastOrder = productOrders.maxByOrNull { it.id }
        if (lastOrder != null) {
            return lastOrder.id.plus(1)
        }

        return 1
    }

    /**
     * Only orders whose negocio equals store.id and whose centro equals store.id_centro are
     * counted. The service charge is added once per store, not once per product.
     */
    fun getTotalOrderFromStore(store: Store): OrderTotals {
        val total = OrderTotals(0, 0.0, 0.0)
        val storeProducts = orders.filter { it.negocio == store.id && it.centro == store.id_centro }
        for (product in storeProducts) {
            total.products += product.quantity
            total.subtotal += product.getTotal(false)
        }

        total.total = total.subtotal + store.getTotalService()
        return total
    }

    /**
     * The cells always come in this sequence: main header, product rows sorted by id, a comments
     * cell, then four totals rows (count, service, products, total).
     */
    fun getOrderCellsFromStore(store: Store): List<OrderCell> {
        val storeProducts =
            orders.filter { it.negocio == store.id && it.centro == store.id_centro }.sortedBy { it.id }

        val orderCells: ArrayList<OrderCell> = arrayListOf()
        orderCells.add(OrderCell(MenuOrderCellType.MAIN_HEADER, store))
        orderCells.add(OrderCell(MenuOrderCellType.HEADER, "Productos"))
        for (product in storeProducts) {
            orderCells.add(OrderCell(MenuOrderCellType.PRODUCT, product))
        }

        val comments = getCommentsForStore(store)
        orderCells.add(OrderCell(MenuOrderCellType.HEADER, "Comentarios"))
        orderCells.add(
            OrderCell(
                MenuOrderCellType.COMMENTS,
                SelectProductComments(
                    "Ejemplos: Tocar el timbre/Cuidado con el perro/No olviden las servilletas",
                    comments.comments
                )
            )
        )

        orderCells.add(OrderCell(MenuOrderCellType.HEADER, "Totales"))
        val total = getTotalOrderFromStore(store)
        orderCells.add(
            OrderCell(
                MenuOrderCellType.DETAIL, OrderCellDetail(
                    "Cantidad Productos", total.products.toString()
                )
            )
        )
        orderCells.add(
            OrderCell(
                MenuOrderCellType.DETAIL, OrderCellDetail(
                    "Servicio", store.getTotalService().asCurrency()
                )
            )
        )
        orderCells.add(
            OrderCell(
                MenuOrderCellType.DETAIL, OrderCellDetail(
                    "Productos", total.subtotal.asCurrency()
                )
            )
        )
        orderCells.add(
            OrderCell(
                MenuOrderCellType.DETAIL, OrderCellDetail(
                    "Total", total.total.asCurrency()
                )
            )
        )

        return orderCells.toList()
    }

    /**
     * Groups orders of one product whose size price equals the given price exactly, using Double
     * equality.
     */
    fun getGroupProducts(
        center: Int,
        store: Int,
        product: Int,
        price: Double
    ): List<ProductOrder> {
        return orders.filter {
            it.centro == center && it.negocio == store && it.producto.id == product && it.getPriceSize() == price
        }
    }

    /**
     * Works like the overload above but leaves out the order with the given id, so an order can be
     * compared against the others in its group.
     */
    fun getGroupProducts(
        center: Int,
        store: Int,
        product: Int,
        price: Double,
        id: Int
    ): List<ProductOrder> {
        return orders.filter {
            it.centro == center && it.negocio == store && it.producto.id == product && it.getPriceSize() == price && it.id != id
        }
    }

    fun getOrderForStore(store: Store): List<ProductOrder> {
        return orders.filter { it.centro == store.id_centro && it.negocio == store.id }
    }

    fun addCommentsForStore(store: Store, comments: String) {
        deleteCommentsForStore(store)
        this.comments.add(OrderComments(store, comments))
    }

    fun getCommentsForStore(store: Store): OrderComments {
        val orderComments =
            comments.firstOrNull { it.store.centro.id == store.centro.id && it.store.id == store.id }
        // The empty fallback is not added to the list. It is only stored if it is saved through
        // addCommentsForStore.
        return orderComments ?: OrderComments(store, "")
    }

    fun deleteCommentsForStore(store: Store) {
        var i = -1
        // The loop does not break, so when there are duplicates the last match is the one removed.
        for (o in this.comments.indices) {
            if (this.comments[o].store.id == store.id && this.comments[o].store.centro.id == store.centro.id) {
                i = o
            }
        }
        if (i >= 0 && this.comments.size > i)
            this.comments.removeAt(i)
    }

    /**
     * An empty string means the order can be sent. Otherwise the string is the message to show.
     * The minimum purchase is checked against the subtotal, which excludes the service charge,
     * before the rule that at least one product must be marked suficiente.
     */
    fun getCanSendOrder(store: Store): String {
        val orders = getOrderForStore(store)
        val totals = getTotalOrderFromStore(store)
        if (totals.subtotal < store.punto_reparto.min_compra) {
            return "El mínimo de compra para este negocio es de ${store.punto_reparto.min_compra.asCurrency()}"
        }

        var isSufficient = false

        for (order in orders) {
            if (order.producto.suficiente) isSufficient = true
        }

        if (!isSufficient) return "Para poder enviar la orden, es necesario que eligas algún producto marcado como suficiente"

        return ""
    }

    fun getOrderParams(store: Store): JsonObject {
        // The double-bang operator throws if no current address has been set, so an address must
        // be chosen before this is called.
        val location = OrderLocationHelper.currentAddress!!
        val storeOrders = getOrderForStore(store)
        //Orders
        val orders = JsonArray()
        //Optionals
        val optionals = JsonArray()
        //Extras
        val extras = JsonArray()
        for (order in storeOrders) {
            //Order
            val jsonOrder = JsonObject()
            jsonOrder.addProperty("id", order.id)
            // The order row sends producto.product_id, while the optional and extra rows below
            // send producto.id.
            jsonOrder.addProperty("producto", order.producto.product_id)
            jsonOrder.addProperty("nombre", order.productName())
            jsonOrder.addProperty("medida", order.getSizeName())
            jsonOrder.addProperty("cantidad", order.quantity)
            jsonOrder.addProperty("precio", order.getPriceSize())
            jsonOrder.addProperty("comentarios", order.comments)
            jsonOrder.addProperty("combinado", order.isCombinable())
            jsonOrder.addProperty("descuento", order.getDisccount())
            jsonOrder.addProperty("promocion", order.getPromotionId())
            jsonOrder.addProperty("promocion_titulo", order.getPromotionTitle())
            orders.add(jsonOrder)
            //Optionals
            for (optional in order.optionals) {
                val jsonOptional = JsonObject()
                // Optional and extra rows refer to their parent row through the order's id and
                // repeat its quantity.
                jsonOptional.addProperty("id", order.id)
                jsonOptional.addProperty("producto", order.producto.id)
                jsonOptional.addProperty("id_opcional", optional.optional)
                jsonOptional.addProperty("opcional", order.getNameOptional(optional))
                jsonOptional.addProperty("opcion", order.getNameOption(optional))
                jsonOptional.addProperty("cantidad", order.quantity)
                jsonOptional.addProperty("precio", order.getPriceOptional(optional))
                optionals.add(jsonOptional)
            }
            //Extras
            for (extraIndex in order.extras) {
                // Each extra is an index into the product's extra ingredients.
                val jsonExtra = JsonObject()
                jsonExtra.addProperty("id", order.id)
                jsonExtra.addProperty("id_ie", order.getExtraId(extraIndex))
                jsonExtra.addProperty("producto", order.producto.id)
                jsonExtra.addProperty("ingrediente_extra", order.getExtraName(extraIndex))
                jsonExtra.addProperty("cantidad", order.quantity)
                jsonExtra.addProperty("precio", order.getExtraPrice(extraIndex))
                extras.add(jsonExtra)
            }
        }
        val params = JsonObject()
        params.addProperty("centro", store.id_centro)
        params.addProperty("negocio", store.id)
        params.addProperty("pr", store.punto_reparto.id)
        params.addProperty("servicio", store.getTotalService())
        params.addProperty("id_direccion", location.id)
        params.addProperty("latitud", location.latitud)
        params.addProperty("longitud", location.longitud)
        params.addProperty("direccion", location.direccion)
        params.addProperty("detalle", location.detalle)
        params.addProperty("descripcion", location.descripcion)
        params.addProperty("latitud_cliente", OrderLocationHelper.currentLocation.latitude)
        params.addProperty("longitud_cliente", OrderLocationHelper.currentLocation.longitude)
        params.addProperty("comentarios", getCommentsForStore(store).comments)
        params.addProperty("os", VARS.osName)
        params.add("ordenes", orders)
        params.add("opciones", optionals)
        params.add("ie", extras)

        return params
    }

    fun resetOrderForStore(store: Store) {
        println(store.mainID())
        // Both lists are rebuilt as new filtered copies, removing every order and comment whose
        // mainID equals the store's.
        orders = arrayListOf(*orders.filter { it.mainID() != store.mainID() }.toTypedArray())
        comments =
            arrayListOf(*this.comments.filter { it.store.mainID() != store.mainID() }.toTypedArray())
    }
}
