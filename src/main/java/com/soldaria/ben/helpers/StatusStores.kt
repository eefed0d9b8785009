/*
 * Holds an online flag together with a list of EStore entries.
 */
package com.soldaria.ben.helpers

data class StatusStores (
        val enlinea: Boolean,
        val negocios: List<EStore>
)
