/*
 * Holds the combining-mark pattern that unaccent strips and an operating system label.
 */
package com.soldaria.ben.utils

object VARS {
    val REGEX_UNACCENT = "\\p{InCombiningDiacriticalMarks}+".toRegex()
    const val osName = "Android"
}
