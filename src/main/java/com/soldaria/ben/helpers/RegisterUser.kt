/*
 * Holds sign-up fields as mutable properties with empty defaults; Serializable lets an instance
 * travel inside an Intent or Bundle.
 */
package com.soldaria.ben.helpers

import java.io.Serializable

data class RegisterUser(var phone: String = "", var code: String = "", var email: String = "",
                        var name: String = "", var last_name: String = "", var pwd: String = ""): Serializable
{
    // Concatenates code and phone without a separator, recomputed on each read: code "52" and
    // phone "5550100" give "525550100".
    val areaPhone: String
        get() = this.code.plus(this.phone)
}
