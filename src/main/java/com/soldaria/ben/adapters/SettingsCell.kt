/*
 * A settings list row: its kind, title, changeable value and position.
 */
package com.soldaria.ben.adapters

data class SettingsCell(
    val type: SettingsType,
    val title: String,
    var value: Any,
    val position: Int
) {
}
