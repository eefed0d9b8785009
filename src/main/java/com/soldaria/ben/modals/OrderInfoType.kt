/*
 * Row kinds OrderInfoModal builds: headers, quantity-and-price lines, and comments.
 */
package com.soldaria.ben.modals

enum class OrderInfoType {
    HEADER,
    DETAIL,
    COMMENTS
}
