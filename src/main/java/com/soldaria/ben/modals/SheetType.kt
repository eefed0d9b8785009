/*
 * Chooses how an option row is styled in SheetAlertModal's list.
 */
package com.soldaria.ben.modals

enum class SheetType {
    DEFAULT, DESTRUCTIVE, CANCEL
}
