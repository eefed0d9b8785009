/*
 * Defines three integer codes named for logout, sending an order and login end.
 */
package com.soldaria.ben.utils

object CODES {
    const val ON_LOG_OUT = 1028
    const val ON_ORDER_SENDED = 222
    const val ON_LOGIN_END = 256
}
