/*
 * Pairs a ProfileMenuType with the text shown for that row.
 */
package com.soldaria.ben.helpers

data class ProfileCell(val type: ProfileMenuType, val cell: String)
