/*
 * Lists the row kinds that ProfileCell carries in its type field.
 */
package com.soldaria.ben.helpers

enum class ProfileMenuType {
    HEADER, FOOTER, PROFILE, ORDERS, CENTER,
    DELIVERIES, REQUEST, CLOSE, LOGIN
}
