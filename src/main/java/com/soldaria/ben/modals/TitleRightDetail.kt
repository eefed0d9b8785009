/*
 * Immutable pair of a title and its detail text.
 */
package com.soldaria.ben.modals

data class TitleRightDetail(val title:String, val detail:String)
