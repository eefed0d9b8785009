/*
 * Callback carrying edited text with the list position it came from.
 */
package com.soldaria.ben.adapters

interface IOnEditTextChanged {
    fun onTextChanged(position: Int, text: String)
}
