/*
 * Flattens a product list so that each category's products follow a single CATEGORY header entry,
 * keeping the order in which categories first appear.
 */
package com.soldaria.ben.helpers

import com.soldaria.ben.models.MenuProduct
import com.soldaria.ben.models.MenuType

object StoreMenuHelper {
    fun getMenu(menu: List<MenuProduct>) : List<MenuProduct> {
        // The keys are id_categoria values, and null is a valid key; mutableMapOf keeps insertion
        // order, so categories 2, 1, 2 give header2, p1, p3, header1, p2.
        val map: MutableMap<Int?, MutableList<MenuProduct>> = mutableMapOf()
        val newMenu = ArrayList<MenuProduct>()
        menu.forEach { m ->
            map.getOrPut(m.product.id_categoria, { mutableListOf() }).add(m)
        }

        // Each category gets a header entry followed by its products
        map.forEach { (_, list) ->
            val menuFirst = list.first().product
            // The header reuses the group's first product and its categoria; first() cannot throw,
            // because each group is created when a product is added to it.
            newMenu.add(MenuProduct(MenuType.CATEGORY, menuFirst, menuFirst.categoria,
                    "","","","",0,false, null))
            list.forEach { prod -> newMenu.add(prod) }
        }

        return newMenu.toList()
    }

}
