/*
 * Callback contract for reacting when a settings cell's switch is toggled.
 */
package com.soldaria.ben.adapters

interface ISettingsAdapter {
    fun onSwitchToggle(settingsCell: SettingsCell)
}
