/*
 * Lists seven notification kinds, one of them NONE.
 */
package com.soldaria.ben.services

enum class NotificationTypes{
    ORDER_CHANGED,
    NEW_ORDER,
    NEW_DELIVERY,
    NONE,
    ORDER_CANCELED,
    MESSAGE,
    PROMOTION
}
