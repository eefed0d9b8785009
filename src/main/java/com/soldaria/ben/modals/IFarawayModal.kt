/*
 * Callback for FarawayModal's cancel and continue button taps.
 */
package com.soldaria.ben.modals

interface IFarawayModal {
    fun onCancel()
    fun onContinue()
}
