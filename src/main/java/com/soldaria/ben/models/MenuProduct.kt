/*
 * One row built by getMenu. index points into the product's sabores, and isSub marks rows listed
 * under a HEADER.
 */
package com.soldaria.ben.models

import java.io.Serializable

data class MenuProduct(
    val type: MenuType,
    val product: Product,
    val title: String,
    val description: String,
    val hiddenName: String,
    val hiddenDescription: String,
    val prices: String,
    val index: Int,
    val isSub: Boolean,
    val imagen: Imagen?
): Serializable
