/*
 * Holds a user's account data; the no-argument constructor builds an empty user with id 0, which
 * isValid rejects because only positive ids count as valid.
 */
package com.soldaria.ben.models

data class Usuario(
    val id: Int,
    val email: String,
    val telefono: String,
    val nombre: String,
    val apellidos: String,
    var imagen: Imagen?,
    var direcciones: List<Direccion>,
    val centro: Int,
    val id_web: Int,
    val poder: Int,
    val suspendido: Boolean
) {
    constructor() : this(
        0,
        "",
        "",
        "",
        "",
        null,
        listOf(),
        0,
        0,
        0,
        false
    )

    fun fullName(): String{
        return nombre + " " + apellidos
    }

    /**
     * Replaces imagen with a new Imagen built from blob followed by url passed four times.
     */
    fun updateImage(url: String, blob: String){
        this.imagen = Imagen(blob, url, url, url, url)
    }

    fun isValid(): Boolean{
        return id > 0
    }
}
