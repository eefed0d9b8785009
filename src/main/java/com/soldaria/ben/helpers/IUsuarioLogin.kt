/*
 * Single-method callback without arguments, with the call named onUserLogin.
 */
package com.soldaria.ben.helpers

interface IUsuarioLogin {
    fun onUserLogin()
}
