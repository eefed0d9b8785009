/*
 * Enumerates user preference keys; USER is the only one defined.
 */
package com.soldaria.ben.helpers

enum class UserPreferences{
    USER
}
