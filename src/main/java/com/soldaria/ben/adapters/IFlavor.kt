/*
 * Callback reporting the selected flavor's index from FlavorsAdapter.
 */
package com.soldaria.ben.adapters

interface IFlavor {
    fun onFlavorSelected(flavor: Int)
}
