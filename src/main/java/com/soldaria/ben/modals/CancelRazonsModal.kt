/*
 * Shows a bottom sheet listing the order-cancellation reasons from OrdersHelper and reports the
 * chosen one. onCreateView inflates the layout, then onViewCreated wires a RecyclerView to an
 * inner adapter whose TextHV rows colour each reason by its type. Tapping a row forwards the
 * reason to the delegate only when one is set and the id is non-negative, and the sheet dismisses
 * itself on every tap.
 */
package com.soldaria.ben.modals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.soldaria.ben.R
import com.soldaria.ben.helpers.OrdersHelper
import com.soldaria.ben.models.RazonsCancel
import com.soldaria.ben.models.RazonsCanelType

class CancelRazonsModal: BottomSheetDialogFragment() {

    /**
     * Optional receiver of the chosen reason; when null, taps still close the sheet.
     */
    var delegate: ICancelRazons? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cancel_order_razons, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before super.onViewCreated; requireView already works here because onCreateView has
        // returned the inflated layout.
        setupViews()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.cor_razons_rv).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.cor_razons_rv).adapter = CancelRazonsAdapter()
    }

    inner class CancelRazonsAdapter: RecyclerView.Adapter<TextHV>() {

        /**
         * Fetched once, when setupViews builds the adapter, so rows reflect the list at that
         * moment.
         */
        val razons = OrdersHelper.getListReasonsCancel()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextHV {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.text_center_cell, parent, false)
            return TextHV(itemView)
        }

        override fun getItemCount(): Int {
            return razons.size
        }

        override fun onBindViewHolder(holder: TextHV, position: Int) {
            holder.setTitle(razons[position])
            holder.view.setOnClickListener {
                // Reasons with a negative id (e.g. titles) only close the sheet
                if (delegate != null && razons[position].id >= 0) {
                    delegate!!.onCancelOrder(razons[position])
                }
                // Runs on every tap, after any delegate call, so a title row simply closes the
                // sheet.
                dismiss()
            }
        }
    }

    inner class TextHV(val view: View): RecyclerView.ViewHolder(view) {
        /**
         * TITLE rows get the light black text colour, while REGULAR and CANCEL rows both get
         * benPrimary; the row text is then set from the reason's title.
         */
        fun setTitle(data: RazonsCancel) {
            when (data.type) {
                RazonsCanelType.TITLE -> {
                    view.findViewById<TextView>(R.id.tcc_text).setTextColor(ContextCompat.getColor(view.context, R.color.blackTextLight))
                }

                RazonsCanelType.REGULAR -> {
                    view.findViewById<TextView>(R.id.tcc_text).setTextColor(ContextCompat.getColor(view.context, R.color.benPrimary))
                }

                RazonsCanelType.CANCEL -> {
                    view.findViewById<TextView>(R.id.tcc_text).setTextColor(ContextCompat.getColor(view.context, R.color.benPrimary))
                }
            }
            view.findViewById<TextView>(R.id.tcc_text).text = data.title
        }
    }
}
