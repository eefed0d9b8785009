/*
 * Maps a type string to a NotificationTypes constant by upper-casing it and matching the constant
 * name, falling back to NONE for unknown names.
 */
package com.soldaria.ben.helpers

import com.soldaria.ben.services.NotificationTypes

object NotificationsHelper {
    fun getNotificationType(type: String): NotificationTypes {
        return try {

            NotificationTypes.valueOf(type.toUpperCase())
        }
        catch (e : IllegalArgumentException) {
            NotificationTypes.NONE
        }
    }
}
