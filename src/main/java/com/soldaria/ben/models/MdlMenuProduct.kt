/*
 * Extension functions on Product that flatten it into flat lists of typed row models for display.
 * getMenu builds the menu rows: a single PRODUCT row when sabores has exactly one entry, otherwise
 * a HEADER row followed by one sub-row per entry. getSelectProductAtIndex builds the configuration
 * rows for one entry of sabores, always in this order: product row, size radios, combine prompt,
 * each group in opcionales, extras, comments and quantity. Each row is tagged with a type constant
 * that a consumer can switch on. Both functions return a read-only copy of their builder list.
 */
package com.soldaria.ben.models

import com.soldaria.ben.utils.asCurrency

fun Product.getMenu(): List<MenuProduct> {
    val result = mutableListOf<MenuProduct>()
    // Only a size of exactly one skips the header; an empty sabores goes to the else branch and
    // yields just the HEADER row, since the loop then runs zero times.
    if (sabores.size == 1) {
        result.add(
            MenuProduct(
                type = MenuType.PRODUCT,
                product = this,
                title = getNameAtIndex(0),
                description = getDescriptionAtIndex(0),
                hiddenName = "",
                hiddenDescription = "",
                prices = getAllPricesAtIndex(0),
                index = 0,
                isSub = false,
                imagen = getImageFlavorAtIndex(0)
            )
        )
    } else {
        // The group header takes the product-level nombre and descripcion and has no prices or
        // image.
        result.add(
            MenuProduct(
                type = MenuType.HEADER,
                product = this,
                title = nombre,
                description = descripcion,
                hiddenName = "",
                hiddenDescription = "",
                prices = "",
                index = 0,
                isSub = false,
                imagen = null
            )
        )
        for (i in 0 until sabores.size) {
            // Sub-rows keep the product name and description in hiddenName and hiddenDescription,
            // and carry i so a tap can be traced back to its entry in sabores.
            result.add(
                MenuProduct(
                    type = MenuType.PRODUCT,
                    product = this,
                    title = getNameAtIndex(i),
                    description = getDescriptionAtIndex(i),
                    hiddenName = nombre,
                    hiddenDescription = descripcion,
                    prices = getAllPricesAtIndex(i),
                    index = i,
                    isSub = true,
                    imagen = getImageFlavorAtIndex(i)
                )
            )
        }
    }
    return result.toList()
}

/**
 * index selects an entry of sabores and is used directly as a list index below, so it must be in
 * range; quantity and comments only prefill the last two rows.
 */
fun Product.getSelectProductAtIndex(
    index: Int,
    quantity: Int = 1,
    comments: String = ""
): List<SelectProduct> {
    val result = mutableListOf<SelectProduct>()
    result.add(
        SelectProduct(
            SelectProductType.PRODUCT,
            SelectProductProduct(
                product = this,
                title = getTitleNameAtIndex(index),
                description = getTitleDescriptionAtIndex(index),
                isEnough = suficiente
            )
        )
    )
    // Size radios appear only when there is a real choice; with exactly one medida no size section
    // is added.
    if ((this.sabores[index].medidas.size) > 1) {
        result.add(SelectProduct(SelectProductType.HEADER, SelectProductHeader("SELECCIONA UN PRECIO", true)))
        // Inside this lambda, index is the position within medidas and shadows the function
        // parameter; each radio takes medida.id as its id and carries the whole Medida as extra.
        this.sabores[index].medidas.forEachIndexed { index, medida ->
            result.add(
                SelectProduct(
                    SelectProductType.SIZES,
                    SelectProductRadio(
                        id = medida.id,
                        index = index,
                        title = medida.medida,
                        detail = medida.precio.asCurrency(),
                        isSelected = false,
                        extra = medida
                    )
                )
            )
        }
    }
    // The combine section is a header marked false plus a single COMBINE prompt row built with 0.
    if (this.hasCombinables()) {
        result.add(SelectProduct(SelectProductType.HEADER, SelectProductHeader("COMBINA ESTE PRODUCTO", false)))
        result.add(
            SelectProduct(
                SelectProductType.COMBINE,
                SelectProductCombine(0, "Elige un sabor para combinar...")
            )
        )
    }
    // Each group gets its own header, and the header's flag comes from obligatorio.
    this.opcionales.forEach {
        result.add(SelectProduct(SelectProductType.HEADER, SelectProductHeader(it.nombre, it.obligatorio)))
        // Groups that are not obligatorio start with a preselected "Ninguno" radio using index -1
        // and extra -1, so nothing is chosen by default; obligatorio groups get no preselected
        // row.
        if (!it.obligatorio) {
            result.add(
                SelectProduct(
                    SelectProductType.OPTIONALS,
                    SelectProductRadio(it.id, -1, "Ninguno", "", true, -1)
                )
            )
        }
        // Every option in a group shares the group id as its radio id, so id plus position i
        // identifies an option; opcion.id travels as extra.
        it.opciones.forEachIndexed { i, opcion ->
            result.add(
                SelectProduct(
                    SelectProductType.OPTIONALS,
                    SelectProductRadio(
                        it.id,
                        i,
                        opcion.nombre,
                        opcion.precioSring(),
                        false,
                        opcion.id
                    )
                )
            )
        }
    }
    // Extras use check rows rather than radios, so several can be selected at once.
    if (this.ingredientes_extra.size > 0) {
        result.add(SelectProduct(SelectProductType.HEADER, SelectProductHeader("EXTRAS", false)))
        this.ingredientes_extra.forEachIndexed { index, ieExtra ->
            result.add(
                SelectProduct(
                    SelectProductType.IE,
                    SelectProductCheck(
                        id = ieExtra.id,
                        index = index,
                        title = ieExtra.nombre,
                        detail = ieExtra.precioSring(),
                        isSelected = false
                    )
                )
            )
        }
    }
    // The comments and quantity rows are always appended last, whatever sections came before.
    result.add(
        SelectProduct(
            SelectProductType.HEADER,
            SelectProductHeader("INSTRUCCIONES O COMENTARIOS", false)
        )
    )
    result.add(
        SelectProduct(
            SelectProductType.COMMENTS,
            SelectProductComments("Escribe un comentario para esta orden", comments)
        )
    )
    result.add(SelectProduct(SelectProductType.QUANTITY, SelectProductQuantity(quantity)))

    return result.toList()
}
