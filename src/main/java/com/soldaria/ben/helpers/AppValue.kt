/*
 * Six named constants with no fields; their ordinals follow declaration order.
 */
package com.soldaria.ben.helpers

enum class AppValue {
    TOKEN,
    REGISTER_USER,
    TOKEN_FOR_PUSH,
    CURRENT_TOKEN_FOR_PUSH,
    NOTIFICATION_HANDLER,
    LOCATION_TIP
}
