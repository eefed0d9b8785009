/*
 * Groups a list of Store entries under a named type with an image, a white-text flag, a priority
 * and a count field, and is Serializable.
 */
package com.soldaria.ben.models

import java.io.Serializable

class StoreTypes(val id: Int,
                 val nombre: String,
                 val descripcion: String,
                 val texto_blanco: Boolean,
                 val imagen: Imagen,
                 val prioridad: Int,
                 val cuantos_negocios: Int,
                 val negocios: List<Store>): Serializable
