/*
 * Holds a fixed hint and editable comments text that starts empty.
 */
package com.soldaria.ben.models

data class SelectProductComments(val hint: String, var comments: String = "")
