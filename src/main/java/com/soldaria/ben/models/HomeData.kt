/*
 * Bundles three lists, of StoreTypes, Store and Promotion, into one holder.
 */
package com.soldaria.ben.models

class HomeData(
    val tipos_negocio: List<StoreTypes>,
    val negocios: List<Store>,
    val promociones: List<Promotion>
)
