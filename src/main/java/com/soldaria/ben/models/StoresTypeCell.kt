/*
 * Enumerates two cell kinds, a store and promotions.
 */
package com.soldaria.ben.models

enum class StoresTypeCell{ STORE, PROMOTIONS }
