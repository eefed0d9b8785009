/*
 * Gson reads and writes these constants as the strings "1" to "4", and tipo holds the same number
 * as an Int.
 */
package com.soldaria.ben.models

import com.google.gson.annotations.SerializedName

enum class MessageType(val tipo: Int) {
    @SerializedName("1")
    BONO(1),

    @SerializedName("2")
    PROMOCION(2),

    @SerializedName("3")
    AVISO(3),

    @SerializedName("4")
    OTHER(4)
}
