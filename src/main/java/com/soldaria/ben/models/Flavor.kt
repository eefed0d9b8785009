/*
 * Holds one flavor option with its position index and price.
 */
package com.soldaria.ben.models

data class Flavor(val index: Int, val flavor: String, val price: Double)
