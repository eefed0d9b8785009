/*
 * Represents one user message and derives, on each read, a parsed payload and a relative
 * timestamp.
 */
package com.soldaria.ben.models

import android.text.format.DateUtils
import com.google.gson.Gson
import java.util.Date

data class Messages(val usuario: Int, val id: Int, val mensaje: String, val tipo: MessageType, val datos: String, val fecha: Date, var visto: Boolean) {

    val type: Any?
        get() {
            // Bonus and promotion messages carry JSON in datos decoded into EStoreID; the others
            // yield null, and each read parses again.
            return when (tipo) {
                MessageType.BONO, MessageType.PROMOCION -> Gson().fromJson(datos, EStoreID::class.java)
                MessageType.AVISO, MessageType.OTHER -> null
            }
        }

    val relativeTime: String
        get() = DateUtils.getRelativeTimeSpanString(fecha.time).toString()
}
