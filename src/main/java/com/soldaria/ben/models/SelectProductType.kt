/*
 * Enumerates eight product-selection kinds, from PRODUCT through QUANTITY.
 */
package com.soldaria.ben.models

enum class SelectProductType {
    PRODUCT,
    HEADER,
    SIZES,
    OPTIONALS,
    IE,
    COMBINE,
    COMMENTS,
    QUANTITY
}
