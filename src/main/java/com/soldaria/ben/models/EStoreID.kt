/*
 * Pairs a center number with a store number as one value-compared key.
 */
package com.soldaria.ben.models

data class EStoreID(val center: Int, val store: Int)
