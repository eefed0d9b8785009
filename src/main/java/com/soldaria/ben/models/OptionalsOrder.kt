/*
 * Serializable pair linking an optional id to an option id.
 */
package com.soldaria.ben.models

import java.io.Serializable

data class OptionalsOrder(val optional: Int, val option: Int): Serializable
