/*
 * Serializable holder for a blob string plus four imagen strings, including lg, md and sm
 * variants.
 */
package com.soldaria.ben.models

import java.io.Serializable

class Imagen(
    val blob: String,
    val imagen: String,
    val imagen_lg: String,
    val imagen_md: String,
    val imagen_sm: String
) : Serializable
