/*
 * Closed set of three kinds held in RazonsCancel.type.
 */
package com.soldaria.ben.models

enum class RazonsCanelType {
    TITLE, REGULAR, CANCEL
}
