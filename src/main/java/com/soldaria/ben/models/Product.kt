/*
 * A serializable product record whose variants are held in sabores, each with its own list of
 * sizes in medidas. The index-based helpers pick a variant's text, prices and image, falling back
 * to the product-level nombre, descripcion and imagen when the variant's value is empty or
 * missing. Every index passed in must be a valid position in sabores, or the lookup throws.
 */
package com.soldaria.ben.models

import com.soldaria.ben.utils.asCurrency
import java.io.Serializable

data class Product(val centro: Int,
                   val negocio: Int,
                   val id: Int,
                   var product_id: Int,
                   val tipo_negocio: Int,
                   val categoria: String,
                   val id_categoria: Int,
                   val nombre: String,
                   val descripcion: String,
                   val suficiente: Boolean,
                   val imagen: Imagen?,
                   val sabores: List<Sabor>,
                   val opcionales: List<Opcional>,
                   val ingredientes_extra: List<IngredienteExtra>,
                   var promocion: Promocion?): Serializable {

    /**
     * Returns only the variant name when it is set, whereas getTitleNameAtIndex prefixes it with
     * nombre.
     */
    fun getNameAtIndex(index: Int): String {
        return if (sabores[index].sabor.isEmpty())
                    nombre
                else
                    sabores[index].sabor
    }

    fun getTitleNameAtIndex(index: Int): String {
        return if (sabores[index].sabor.isEmpty())
            nombre
        else
            nombre + " - " + sabores[index].sabor
    }

    fun getDescriptionAtIndex(index: Int): String {
        // Falls back to descripcion only when there is a single variant, so with several variants
        // an empty variant description is returned as is.
        return if (sabores.size == 1 && sabores[index].descripcion.isEmpty())
                    descripcion
                else
                    sabores[index].descripcion
    }

    fun getTitleDescriptionAtIndex(index: Int): String {
        return if (sabores[index].descripcion.isEmpty())
            descripcion
        else
            sabores[index].descripcion
    }

    fun getAllPricesAtIndex(index: Int): String {
        val prices = mutableListOf<String>()
        // Shows at most three prices followed by "...", so five sizes give "p1 - p2 - p3 - ...",
        // and an empty size list gives an empty string.
        sabores[index].medidas.forEachIndexed { position, s ->
            when {
                position < 3 -> prices.add(s.precio.asCurrency())
                position == 3 -> prices.add("...")
            }
        }
        return prices.joinToString(separator = " - ")
    }

    fun getImageFlavorAtIndex(index: Int): Imagen? {
        if (sabores[index].medidas.isEmpty()) return null

        val flavorImage = sabores[index].medidas.first().imagen
        if (flavorImage != null) return flavorImage

        // The loop assigns only while mainPicture is null, so a product image takes priority over
        // later size images.
        var mainPicture = this.imagen
        sabores[index].medidas.forEach {
            if (it.imagen != null && mainPicture == null) {
                mainPicture = it.imagen
            }
        }

        return mainPicture
    }

    fun hasCombinables(): Boolean {
        sabores.forEach { flavor ->
            flavor.medidas.forEach { measure ->
                if (measure.combinable) return true
            }
        }
        return false
    }

    /**
     * Starts with a "Ninguno" entry with id -1 and price 0.0, then adds every other variant priced
     * at size position medida, which each of them must have.
     */
    fun getFlavors(index: Int, medida: Int): List<Flavor> {
        val flavorList = mutableListOf<Flavor>()
        flavorList.add(Flavor(-1, "Ninguno", 0.0))
        for (i in sabores.indices) {
            if (i != index) {
                flavorList.add(Flavor(i, sabores[i].sabor, sabores[i].medidas[medida].precio))
            }
        }
        return flavorList.toList()
    }
}
