/*
 * One category row's two store types; the right one stays null when unpaired.
 */
package com.soldaria.ben.fragments

import com.soldaria.ben.models.StoreTypes

data class HomeCategories(
    var leftCategory: StoreTypes?,
    var rightCategory: StoreTypes?
)
