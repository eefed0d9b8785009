/*
 * Enumerates promotion kinds, each bound to a fixed integer code from 1 to 5.
 */
package com.soldaria.ben.models

import java.io.Serializable

enum class PromotionType(private val value: Int): Serializable {
    P2x1(1),
    P3x1(2),
    MINOR_PRICE(3),
    PERCENT_OFF(4),
    NEW_PRICE(5);

    fun getValue(): Int = this.value
}
