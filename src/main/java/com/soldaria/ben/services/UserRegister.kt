package com.soldaria.ben.services

import com.soldaria.ben.models.Usuario

/**
 * Reply of registration. A non-null error wins; otherwise both token and user are required.
 */
data class UserRegister(
    val error: String?,
    val token: String?,
    val user: Usuario?
)
