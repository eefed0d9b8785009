/*
 * Lists the four row kinds a DireccionCell can take.
 */
package com.soldaria.ben.models

enum class DireccionCellType {
    HEADER, TEXT_CELL, FOOTER, MULTI_TEXT
}
