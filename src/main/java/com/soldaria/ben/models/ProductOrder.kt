/*
 * ProductOrder models one cart line: a product with a chosen flavor index, size index, optional
 * second flavor to combine, selected optionals and extras, and a quantity, and it works out that
 * line's prices. The per-unit size price feeds every total. setFinalPrice writes final_price,
 * calling hasPromotion first so that items_group_needed is current. For 2x1 and 3x1 promotions it
 * also fetches matching orders from OrderStoreHelper and rewrites their final_price. Equality uses
 * only centro, negocio, product id and flavor.
 */
package com.soldaria.ben.models

import android.util.Log
import com.soldaria.ben.helpers.OrderStoreHelper
import com.soldaria.ben.utils.asCurrency
import java.io.Serializable
import kotlin.math.roundToInt

/**
 * sabor and size are indexes into producto.sabores and that flavor's medidas, while combine is a
 * flavor index with -1 meaning no second flavor.
 */
data class ProductOrder(
    var centro: Int,
    var negocio: Int,
    var producto: Product,
    var sabor: Int,
    var id: Int = 0,
    var size: Int = 0,
    var combine: Int = -1,
    var optionals: ArrayList<OptionalsOrder> = arrayListOf(),
    var extras: ArrayList<Int> = arrayListOf(),
    var comments: String = "",
    var quantity: Int = 1,
    var final_price: Double = 0.0,
    var items_group_needed: Int = 1
) : Serializable {

    fun mainID(): String {
        // For example, centro 3 and negocio 7 give "3_7".
        return "${this.centro}_${this.negocio}"
    }

    fun productName(): String {
        val combinedWith = getCombinatedWith()

        // A combined order reads as "First/Second", and a plain one as the flavor title alone.
        val combinedString = if (combinedWith.trim() != "") {
            "/$combinedWith"
        } else {
            ""
        }
        return "${this.producto.getTitleNameAtIndex(this.sabor)}$combinedString"
    }

    fun getCombinatedWith(): String {
        return if (combine >= 0 && isCombinable()) {
            this.producto.getNameAtIndex(combine)
        } else {
            ""
        }
    }

    fun isCombinable(): Boolean {
        // Checking the indexes first keeps the medidas lookup below from going out of range for a
        // flavor or size beyond the lists.
        return if (!isFlavorSizeComplete()) {
            false
        } else producto.sabores[sabor].medidas[size].combinable
    }

    fun isFlavorSizeComplete(): Boolean {
        // With three flavors, sabor 3 fails because 2 < 3; otherwise size must be at most the last
        // medidas index.
        return if (producto.sabores.size - 1 < sabor) {
            false
        } else producto.sabores[sabor].medidas.size - 1 >= size
    }

    fun getPriceSize(): Double {
        var p: Double = producto.sabores[sabor].medidas[size].precio

        if (isCombinable() && combine >= 0) {
            // The two flavors' prices at the same size index are averaged, so 10.0 and 14.0 give
            // 12.0.
            p = (p + producto.sabores[combine].medidas[size].precio) / 2.0
        }

        return p
    }

    fun getDisccount(): Double {
        // The result depends on the final_price left by the most recent setFinalPrice call.
        return getTotalPrice() - final_price
    }

    fun getPromotionId(): Int {
        if (producto.promocion == null) {
            return 0
        }
        return producto.promocion!!.id
    }

    fun getPromotionTitle(): String {
        if (producto.promocion == null) {
            return ""
        }
        return producto.promocion!!.titulo
    }

    fun getTotalPrice(): Double {
        return getPriceSize() * quantity
    }

    fun getOrderPrice(): Double {
        return getPriceSize() * quantity
    }

    fun getTotalNoPromotion(): Double {
        // Optionals and extras are per unit, so they scale with quantity; the sum is rounded to a
        // whole number, so 12.4 gives 12.0.
        return (getTotalPrice() + (getOptionalsTotal() * quantity) + (getExtrasTotal() * quantity)).roundToInt()
            .toDouble()
    }

    fun isFinalPriceLessThanRegular(): Boolean {
        // Recomputing here may also rewrite final_price on the grouped orders fetched from
        // OrderStoreHelper.
        setFinalPrice()
        Log.d("FINAL", this.final_price.asCurrency())
        Log.d("TOTAL", getTotalPrice().asCurrency())
        return final_price < getTotalPrice()
    }

    fun getTotal(setFinal: Boolean = true, isEdit: Boolean = false): Double {

        // With setFinal false, this order stays at its gross price while the other grouped orders
        // still get their discounts.
        setFinalPrice(setFinal, isEdit)
        return (final_price + (getOptionalsTotal() * quantity) + (getExtrasTotal() * quantity)).roundToInt()
            .toDouble()
    }

    private fun setFinalPrice(setFinal: Boolean = true, isEdit: Boolean = false) {
        final_price = getTotalPrice()

        if (!hasPromotion()) {
            return
        }

        // hasPromotion, called just above, has set items_group_needed to 2 or 3 only for 2x1 and
        // 3x1 promotions.
        if (items_group_needed < 2) {
            final_price = getPriceWithPromotion()
            return
        }

        // Every items_group_needed-th unit across the matching products is taken off the price
        var position = 1
        // When editing, this order's id is passed to the lookup as well.
        val similarOrders = if (isEdit) {
            OrderStoreHelper.getGroupProducts(
                centro,
                negocio,
                producto.id,
                getPriceSize(),
                id
            )
        } else {
            OrderStoreHelper.getGroupProducts(centro, negocio, producto.id, getPriceSize())
        }
        // Units are numbered across orders in the returned sequence. With items_group_needed 2, a
        // matching order of 3 units holds positions 1 to 3 and loses one unit price at position 2;
        // this order's 2 units then take positions 4 and 5 and lose one at position 4.
        similarOrders.forEach {
            it.final_price = it.getTotalPrice()
            for (i in 1..it.quantity) {
                if (position % items_group_needed == 0) {
                    it.final_price = it.final_price - it.getPriceSize()
                }
                position++
            }
        }

        // Returning here leaves this order's units unnumbered and its price at the gross total.
        if (!setFinal) return
        for (i in 1..quantity) {
            if (position % items_group_needed == 0) {
                final_price = final_price - getPriceSize()
            }
            position++
        }

    }

    fun getPriceWithPromotion(): Double {
        var price: Double = getTotalPrice()

        if (!hasPromotion()) {
            return price
        }

        // 2x1 halves the whole line, so one unit at 10.0 gives 5.0. MINOR_PRICE takes menos_precio
        // off each unit, and PERCENT_OFF with descuento 20 turns 50.0 into 40.0. Any other tipo
        // keeps the gross price.
        when (producto.promocion!!.tipo) {
            PromotionType.P2x1.getValue() -> price /= 2.0
            PromotionType.P3x1.getValue() -> price /= 3.0
            PromotionType.MINOR_PRICE.getValue() -> price =
                (getPriceSize() - producto.promocion!!.menos_precio) * quantity
            PromotionType.PERCENT_OFF.getValue() -> price -= ((producto.promocion!!.descuento / 100.0) * price)
        }

        return price
    }

    fun hasPromotion(): Boolean {
        if (producto.promocion == null) {
            // Both branches also reset items_group_needed as a side effect, so calling this method
            // changes state.
            items_group_needed = 1
            return false
        }

        items_group_needed = when (producto.promocion!!.tipo) {
            PromotionType.P2x1.getValue() -> 2
            PromotionType.P3x1.getValue() -> 3
            else -> 1
        }

        return true
    }

    fun getOptionalsTotal(): Double {

        var price = 0.0
        // A selected pair adds its price once for each time it appears in optionals. Percent
        // options are a share of the single-unit size price, not of the line total.
        producto.opcionales.forEach { optional ->
            optional.opciones.forEach { option ->
                optionals.forEach {
                    if (it.optional == optional.id && it.option == option.id) {
                        price += if (!option.es_porciento) {
                            option.precio
                        } else {
                            val percentage = (option.precio / 100)
                            getPriceSize() * percentage
                        }
                    }
                }
            }
        }
        return price
    }

    fun getExtrasTotal(): Double {

        var price = 0.0

        extras.forEach {
            price += getExtraPrice(it)
        }

        return price
    }

    fun getSizeName(): String {
        // The size name shows only when the flavor offers more than one size.
        return if (producto.sabores[sabor].medidas.size > 1) {
            producto.sabores[sabor].medidas[size].medida
        } else {
            ""
        }
    }

    fun getNameOptional(optionalOrder: OptionalsOrder): String {

        val optional = producto.opcionales.firstOrNull { it.id == optionalOrder.optional }

        if (optional != null) {
            val option = optional.opciones.firstOrNull { it.id == optionalOrder.option }
            if (option != null) {
                // The group name is returned only when the selected option also exists in that
                // group.
                return optional.nombre
            }
        }

        return ""
    }

    fun getNameOption(optionalOrder: OptionalsOrder): String {

        val optional = producto.opcionales.firstOrNull { it.id == optionalOrder.optional }

        if (optional != null) {
            val option = optional.opciones.firstOrNull { it.id == optionalOrder.option }
            if (option != null) {
                return option.nombre
            }
        }

        return ""
    }

    fun getPriceOptional(optionalOrder: OptionalsOrder): Double {

        val optional = producto.opcionales.firstOrNull { it.id == optionalOrder.optional }

        if (optional != null) {
            val option = optional.opciones.firstOrNull { it.id == optionalOrder.option }
            if (option != null) {
                return if (option.es_porciento) {
                    (option.precio / 100) * getPriceSize()
                } else {
                    option.precio
                }
            }
        }

        return 0.0
    }

    fun getExtraId(index: Int): Int {
        // Entries in extras are positions in ingredientes_extra, not ids; getExtrasTotal passes
        // each one here as an index.
        return producto.ingredientes_extra[index].id
    }

    fun getExtraName(index: Int): String {
        return producto.ingredientes_extra[index].nombre
    }

    fun getExtraPrice(index: Int): Double {
        val ex = producto.ingredientes_extra[index]
        if (!ex.es_porciento) {
            return ex.precio
        }

        // As for options, the percentage is taken of the single-unit size price.
        return (ex.precio / 100) * getPriceSize()
    }

    /**
     * Orders differing only in size, combine, optionals, extras or quantity still compare equal.
     */
    override fun equals(other: Any?): Boolean {

        if (other is ProductOrder) {
            return other.centro == centro &&
                    other.negocio == negocio &&
                    other.producto.id == producto.id &&
                    other.sabor == sabor
        }

        return false
    }

    // The same fields as equals, so orders that compare equal also hash alike.
    override fun hashCode(): Int = listOf(centro, negocio, producto.id, sabor).hashCode()
}
