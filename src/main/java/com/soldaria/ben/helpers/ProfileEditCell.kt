/*
 * Pairs a ProfileEditType and a fixed title with a mutable detail string.
 */
package com.soldaria.ben.helpers

data class ProfileEditCell(val type: ProfileEditType, val title: String, var detail: String)
