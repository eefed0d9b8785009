/*
 * Serializable category that holds only a name, set at construction.
 */
package com.soldaria.ben.models

import java.io.Serializable

class Category(val nombre: String): Serializable {



}
