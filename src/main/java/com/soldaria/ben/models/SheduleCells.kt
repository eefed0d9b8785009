/*
 * Holds one schedule cell's text, flagged as either a day header or an hours row.
 */
package com.soldaria.ben.models

data class SheduleCells(val isHeaderDay: Boolean, val text: String)
