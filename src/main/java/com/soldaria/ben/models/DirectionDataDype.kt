/*
 * Names which data field a DireccionCell is tied to through its optional forType.
 */
package com.soldaria.ben.models

enum class DirectionDataDype {
    NAME, STREET, COL, CP, DETAIL, DESCRIPTION
}
