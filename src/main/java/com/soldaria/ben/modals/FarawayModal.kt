/*
 * Bottom sheet that shows a place name and offers cancel and continue buttons. Each button
 * notifies the optional delegate through the matching IFarawayModal method and then dismisses the
 * sheet.
 */
package com.soldaria.ben.modals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.soldaria.ben.R

class FarawayModal: BottomSheetDialogFragment() {

    var delegate: IFarawayModal? = null
    /**
     * Read only once in setupViews, so it must be assigned before the view is created.
     */
    var placeName = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.order_far_away, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupViews() {
        requireView().findViewById<TextView>(R.id.ofa_place_name).text = placeName

        requireView().findViewById<Button>(R.id.ofa_btn_cancel).setOnClickListener {
            if (delegate != null) {
                delegate!!.onCancel()
            }
            dismiss()
        }

        requireView().findViewById<Button>(R.id.ofa_btn_continue).setOnClickListener {
            if (delegate != null) {
                delegate!!.onContinue()
            }
            dismiss()
        }
    }
}
