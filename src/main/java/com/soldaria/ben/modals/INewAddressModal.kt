/*
 * Callback FarawayModal-style for NewAddressModal's continue button.
 */
package com.soldaria.ben.modals

interface INewAddressModal {
    fun onContinue()
}
