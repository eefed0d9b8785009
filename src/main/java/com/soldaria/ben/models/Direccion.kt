/*
 * Holds one saved delivery address with its coordinates and text fields. It converts the
 * coordinates to platform location types and lays out its editable fields as a flat list of form
 * cells. asCells reads the current property values, so the cells reflect the address at the time
 * of the call.
 */
package com.soldaria.ben.models

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

data class Direccion(var id: Int, var latitud: Double, var longitud: Double, var nombre: String, var calle: String, var ciudad: String
                     , var colonia: String, val estado: String, var cp: String, val pais: String, var direccion: String, val nombre_comun: String
                     , var detalle: String, var descripcion: String): Serializable {

    fun location(): Location{
        // Only latitude and longitude are set; accuracy, time and the other fields keep their
        // defaults.
        var location = Location("gps")
        location.latitude = latitud
        location.longitude = longitud
        return location
    }

    fun latlng(): LatLng{
        return LatLng(latitud, longitud)
    }

    /**
     * Returns 14 cells in four sections, each a HEADER, entry cells and a FOOTER: name (1),
     * address (street, colonia, CP), interior (1) and description (one MULTI_TEXT). Headers and
     * footers take four arguments and no DirectionDataDype. Coordinates, ciudad, estado, pais and
     * the remaining fields get no cell.
     */
    fun asCells(): List<DireccionCell>{
        var cells = mutableListOf<DireccionCell>()
        cells.add(DireccionCell(DireccionCellType.HEADER, "NOMBRE", "", ""))
        cells.add(DireccionCell(DireccionCellType.TEXT_CELL, "Nombre", "Casa de mi Linda Suegra", nombre, DirectionDataDype.NAME))
        cells.add(DireccionCell(DireccionCellType.FOOTER, "Elige un nombre para este lugar, Ejemplos: Mi Casa/Mi Trabajo. (Este nombre sólo es visible para ti))", "", ""))
        cells.add(DireccionCell(DireccionCellType.HEADER, "DIRECCIÓN", "", ""))
        cells.add(DireccionCell(DireccionCellType.TEXT_CELL, "Calle", "", calle, DirectionDataDype.STREET))
        cells.add(DireccionCell(DireccionCellType.TEXT_CELL, "Colonia", "", colonia, DirectionDataDype.COL))
        cells.add(DireccionCell(DireccionCellType.TEXT_CELL, "C.P.", "", cp, DirectionDataDype.CP))
        cells.add(DireccionCell(DireccionCellType.FOOTER, "Todos los campos son obligatorios", "", ""))
        cells.add(DireccionCell(DireccionCellType.HEADER, "ENTREGA EN INTERIOR", "", ""))
        cells.add(DireccionCell(DireccionCellType.TEXT_CELL, "Depto/Oficina", "", detalle, DirectionDataDype.DETAIL))
        cells.add(DireccionCell(DireccionCellType.FOOTER, "Este campo es opcional", "", ""))
        cells.add(DireccionCell(DireccionCellType.HEADER, "DESCRIPCIÓN DEL LUGAR", "", ""))
        cells.add(DireccionCell(DireccionCellType.MULTI_TEXT, "", "Describe el lugar de entrega", descripcion, DirectionDataDype.DESCRIPTION))
        cells.add(DireccionCell(DireccionCellType.FOOTER, "Descriibe el lugar de entrega: Color de casa, de puerta o portón, a lado de, etc.", "", ""))

        return cells.toList()
    }
}
