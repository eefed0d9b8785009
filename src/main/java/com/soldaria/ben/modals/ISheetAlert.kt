/*
 * Callback receiving a chosen SheetAlert option plus an integer fromKey.
 */
package com.soldaria.ben.modals

interface ISheetAlert {
    fun onOptionSelected(option: SheetAlert, fromKey: Int)
}
