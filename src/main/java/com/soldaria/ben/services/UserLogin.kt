package com.soldaria.ben.services

import com.soldaria.ben.models.Usuario

/**
 * Reply of login and of the current-user check. A non-null error wins over user and token.
 */
data class UserLogin(
    val error: String?,
    val token: String?,
    val user: Usuario?
)
