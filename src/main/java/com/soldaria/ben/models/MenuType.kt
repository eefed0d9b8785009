/*
 * Row kinds for MenuProduct; getMenu emits only HEADER and PRODUCT.
 */
package com.soldaria.ben.models

import java.io.Serializable

enum class MenuType: Serializable {
    HEADER, PRODUCT, CATEGORY
}
