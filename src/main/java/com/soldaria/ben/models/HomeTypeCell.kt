/*
 * Lists the four tags a HomeModel cell can carry.
 */
package com.soldaria.ben.models

enum class HomeTypeCell {
    HEADER, PROMOTION, CATEGORY, NO_CATEGORY
}
