/*
 * Two overloads of OrdenDetalle.asCells that turn an order detail into an ordered list of
 * OrderCell rows. The list has a main header, a "Productos" section with one PRODUCT cell per
 * product, a comments section, and a "Totales" section of four label/value rows. The overloads
 * differ only in the MAIN_HEADER payload: the store object in one, a fixed text in the other.
 * Monetary values are formatted with asCurrency.
 */
package com.soldaria.ben.models

import com.soldaria.ben.helpers.MenuOrderCellType
import com.soldaria.ben.helpers.OrderCell
import com.soldaria.ben.helpers.OrderCellDetail
import com.soldaria.ben.utils.asCurrency

fun OrdenDetalle.asCells(store: ONegocio): List<OrderCell> = mutableListOf<OrderCell>().apply {
    add(OrderCell(MenuOrderCellType.MAIN_HEADER, store))
    add(OrderCell(MenuOrderCellType.HEADER, "Productos"))
    for((index, product) in productos.withIndex()) {
        // The position is stored with each product cell so the row can be tied back to its entry
        // in productos.
        add(OrderCell(MenuOrderCellType.PRODUCT, product, index))
    }
    // comentarios must be non-null here, because !! throws a NullPointerException otherwise.
    var c = comentarios!!
    // Blank or whitespace-only text becomes "Sin comentarios"; any other text is kept untrimmed,
    // so "  timbre " is shown unchanged.
    c = if(c.trim() == "") "Sin comentarios" else c
    add(OrderCell(MenuOrderCellType.HEADER, "Comentarios"))
    add(
        OrderCell(
            MenuOrderCellType.COMMENTS,
            SelectProductComments(
                "Ejemplos: Tocar el timbre/Cuidado con el perro/No olviden las servilletas",
                c
            )))

    add(OrderCell(MenuOrderCellType.HEADER, "Totales"))

    // The product count is shown as a plain number, while the other three rows are formatted as
    // currency.
    add(OrderCell(MenuOrderCellType.DETAIL, OrderCellDetail("Cantidad Productos", cantidad_productos.toString())))
    add(OrderCell(MenuOrderCellType.DETAIL, OrderCellDetail("Servicio", servicio.asCurrency())))
    add(OrderCell(MenuOrderCellType.DETAIL, OrderCellDetail("Productos", total_productos.asCurrency())))
    add(OrderCell(MenuOrderCellType.DETAIL, OrderCellDetail("Total", total.asCurrency())))
}.toList()

/**
 * The layout is identical to the overload above, but the MAIN_HEADER cell holds a fixed string
 * instead of store data.
 */
fun OrdenDetalle.asCells(orderCenter: OrderCenter): List<OrderCell> = mutableListOf<OrderCell>().apply {
println("AS CELLS")
    add(OrderCell(MenuOrderCellType.MAIN_HEADER, "SEPA LA BOLA"))
    add(OrderCell(MenuOrderCellType.HEADER, "Productos"))
    for((index, product) in productos.withIndex()) {
        add(OrderCell(MenuOrderCellType.PRODUCT, product, index))
    }
    var c = comentarios!!
    c = if(c.trim() == "") "Sin comentarios" else c
    add(OrderCell(MenuOrderCellType.HEADER, "Comentarios"))
    add(OrderCell(MenuOrderCellType.COMMENTS, SelectProductComments("Ejemplos: Tocar el timbre/Cuidado con el perro/No olviden las servilletas", c)))

    add(OrderCell(MenuOrderCellType.HEADER, "Totales"))

    add(OrderCell(MenuOrderCellType.DETAIL, OrderCellDetail("Cantidad Productos", cantidad_productos.toString())))
    add(OrderCell(MenuOrderCellType.DETAIL, OrderCellDetail("Servicio", servicio.asCurrency())))
    add(OrderCell(MenuOrderCellType.DETAIL, OrderCellDetail("Productos", total_productos.asCurrency())))
    add(OrderCell(MenuOrderCellType.DETAIL, OrderCellDetail("Total", total.asCurrency())))
}.toList()
