/*
 * Holds an option's title, integer tag and SheetType for a sheet alert.
 */
package com.soldaria.ben.modals

data class SheetAlert(val title: String, val tag: Int, val type: SheetType)
