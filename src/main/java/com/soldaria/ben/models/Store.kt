/*
 * Models a store with delivery-time bounds, a service fee, availability flags and hourly schedule
 * entries, and derives display strings from them. Service text adds the store's servicio to the
 * delivery point's extra, showing positive totals as currency and zero or less as free.
 * Availability needs disponible, abierto and the center's enlinea to be true together. The
 * schedule getter groups Horario entries by day, splits each day's hours into consecutive runs
 * with splitHours, and formats each run's bounds through getHourAMPM.
 */
package com.soldaria.ben.models

import com.soldaria.ben.utils.asCurrency
import java.io.Serializable

class Store(val id_centro: Int,
            val id: Int,
            val nombre: String,
            val descripcion: String,
            val min_tiempo: Int,
            val max_tiempo: Int,
            val latitud: Double,
            val longitud: Double,
            val disponible: Boolean,
            val abierto: Boolean,
            var servicio: Double,
            val centro: Center,
            val punto_reparto: NearPoint,
            val imagenes: List<Imagen>,
            val categorias: List<Category>,
            val horarios: List<Horario>,
            var reputacion: Reputacion,
            val rating: Double,
            val rates: Int,
            val prioridad: Int): Serializable {
    val categories: ArrayList<String>
        get() {
            val all = arrayListOf<String>()
            for (i in 0 until categorias.size) {
                all.add(categorias[i].nombre)
            }
            return all
        }

    /**
     * Puts a bullet before each category name and a space after it, and returns an empty string
     * when there are no categories.
     */
    fun categories(): String {
        var categories = ""
        for (i in 0 until categorias.size) {
            categories += "\u2022" + categorias[i].nombre + " "
        }
        return categories
    }

    val service: String
        get() {
            val total = servicio + punto_reparto.extra
            if (total > 0) {
                return "Servicio " + total.asCurrency()
            }
            return "Servicio Gratis"
        }

    fun getTotalService(): Double{
        return servicio + punto_reparto.extra
    }
    val simpleService: String
        get() {
            val total = servicio + punto_reparto.extra
            if (total > 0) {
                return total.asCurrency()
            }
            return "Gratis"
        }

    val time: String
        get() = "$min_tiempo-$max_tiempo min"

    /**
     * Returns an empty string when the store is available, and reports Cerrado for a closed store
     * whatever the other flags are.
     */
    fun disponibleString(): String{
        return when{
            disponible && abierto && centro.enlinea -> ""
            !abierto -> "Cerrado"
            else -> "No disponible"
        }
    }
    fun disponibleBool(): Boolean{
        return disponible && abierto && centro.enlinea
    }
    /**
     * Joins the center id and the store id, so center 3 and store 7 give 3_7.
     */
    fun mainID() = "${centro.id}_$id"
    val scheduleCells: List<SheduleCells>
    get() {
        val cells = arrayListOf<SheduleCells>()

        // groupBy keeps days in first-seen order and keeps each day's entries in their original
        // order, so runs are found in the order the hours arrive.
        val dayHours = horarios.groupBy { it.dia }

        for(daysHours in dayHours.values){
            val day = daysHours.first().getDayOfWeek()

            cells.add(SheduleCells(true, text = day))

            val hoursD = splitHours(daysHours)

            for (dh in hoursD){
                // Each run holds at least one hour because groupBy yields no empty day groups.
                val min = dh.min()
                val max = dh.max()
                val minDesc = getHourAMPM(min)
                val maxDesc = getHourAMPM(max)
                // Bounds 0 and 24 show as the whole day, while hours 9, 10 and 11 show as De: 9:00
                // am a 11:00 am.
                if (min == 0 && max == 24){
                    cells.add(SheduleCells(false,"Todo el día"))
                }else{
                    cells.add(SheduleCells(false, "De: $minDesc a $maxDesc"))
                }
            }
        }

        return cells.toList()
    }

    // Groups the hours into runs of consecutive values
    fun splitHours(hoursData: List<Horario>): List<List<Int>>{
        val split = arrayListOf<ArrayList<Int>>()
        var index = 0
        split.add(arrayListOf())
        for (h in hoursData){
            if (split[index].isEmpty()){
                split[index].add(h.hora)
            }else{
                // Only an hour exactly one above the run's last hour extends the run, so 8, 9, 10,
                // 14 gives the runs [8, 9, 10] and [14], and a repeated hour starts a new run.
                if(h.hora == split[index].last() + 1){
                    split[index].add(h.hora)
                } else{
                    index += 1
                    split.add(arrayListOf())
                    split[index].add(h.hora)
                }
            }
        }
        return split
    }

    fun getHourAMPM(h: Int): String{
        return when{
            // 0 and 24 are midnight; above 12 subtracts twelve, e.g. 13 gives "1:00 pm".
            h == 24 || h == 0 -> "12:00 am"
            h < 12 -> "$h:00 am"
            h == 12 -> "12:00 pm"
            else -> "${h - 12}:00 pm"
        }
    }
}
