/*
 * Holds two constant base address strings, one ending in an api path.
 */
package com.soldaria.ben.utils

object API {
    const val SEVER = "https://server.example/api"
    const val MAIN_SERVER = "https://server.example"
}
