/*
 * Lists the states that BenApp writes to its shared appStatus field.
 */
package com.soldaria.ben.utils

enum class AppStatus { CREATED, BACKGROUND, FOREGROUND }
