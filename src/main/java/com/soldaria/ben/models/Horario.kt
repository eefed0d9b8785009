/*
 * A serializable day and hour pair that can give its day as a Spanish name.
 */
package com.soldaria.ben.models

import java.io.Serializable

class Horario(val dia: Int, val hora: Int) : Serializable {
    fun getDayOfWeek(): String {
        // Values 2 to 7 map to Lunes through Sábado; every other value, such as 1 or 0, falls to
        // Domingo.
        return when (dia) {
            2 -> "Lunes"
            3 -> "Martes"
            4 -> "Miércoles"
            5 -> "Jueves"
            6 -> "Viernes"
            7 -> "Sábado"
            else -> "Domingo"
        }
    }
}
