/*
 * Bottom sheet offering to add an address. The main button notifies the optional delegate and
 * closes the sheet, while the not-now button only closes it without notifying anyone.
 */
package com.soldaria.ben.modals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.soldaria.ben.R

class NewAddressModal: BottomSheetDialogFragment() {

    var delegate: INewAddressModal? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.modal_add_address, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupViews() {
        requireView().findViewById<Button>(R.id.maa_btn).setOnClickListener {
            delegateOnContinue()
        }

        requireView().findViewById<Button>(R.id.not_now_button).setOnClickListener {
            dismiss()
        }
    }

    private fun delegateOnContinue() {
        // The delegate runs before dismiss; with no delegate set, the sheet still closes.
        delegate?.onContinue()
        dismiss()
    }
}
