/*
 * Single-method callback without arguments, with the call named onUpdateUser.
 */
package com.soldaria.ben.helpers

interface IUsuario {
    fun onUpdateUser()
}
