/*
 * Plain class, so equality is by identity; porcentaje_atendidas is mutable and not computed from
 * the counts.
 */
package com.soldaria.ben.models

import java.io.Serializable

class Reputacion (
    val ordenes: Int,
    val atendidas: Int,
    var porcentaje_atendidas: Double
): Serializable
