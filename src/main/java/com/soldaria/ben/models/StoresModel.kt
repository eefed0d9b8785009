/*
 * Tags an untyped cell payload with its StoresTypeCell kind.
 */
package com.soldaria.ben.models

data class StoresModel( val type: StoresTypeCell, val cell: Any)
