/*
 * The row kinds a settings list can hold: header, switch or footer.
 */
package com.soldaria.ben.adapters

enum class SettingsType {
    HEADER,
    SWITCH,
    FOOTER
}
