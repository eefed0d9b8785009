/*
 * Kinds of rows in an order list, used to tag OrderCell entries.
 */
package com.soldaria.ben.helpers

enum class MenuOrderCellType {
    MAIN_HEADER,
    HEADER,
    PRODUCT,
    COMMENTS,
    DETAIL
}
