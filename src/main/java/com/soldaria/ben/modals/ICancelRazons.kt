/*
 * Callback through which CancelRazonsModal delivers the picked cancellation reason.
 */
package com.soldaria.ben.modals

import com.soldaria.ben.models.RazonsCancel

interface ICancelRazons {
    fun onCancelOrder(razon: RazonsCancel)
}
