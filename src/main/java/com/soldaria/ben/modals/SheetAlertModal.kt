/*
 * Shows a bottom sheet with a title, a message and a list of tappable options, and reports the
 * first tapped option to a delegate. Callers fill the public fields before the view is created,
 * because onViewCreated reads them once through setupViews. The inner adapter reads the options
 * list directly and styles each row by its SheetType. A tap passes the option and key to the
 * delegate, then clears the delegate so later taps do nothing.
 */
package com.soldaria.ben.modals

import android.graphics.Typeface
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
import com.soldaria.ben.adapters.TextCenterCellVH

class SheetAlertModal : BottomSheetDialogFragment() {

    /**
     * The adapter reads this list on every count and bind, so the row count always equals its
     * size.
     */
    var options:ArrayList<SheetAlert> = arrayListOf()
    /**
     * Title and message are copied into their views only in setupViews; changing them after the
     * view exists leaves the sheet as it was.
     */
    var title:String = ""
    var message:String = ""
    /**
     * While this is null, taps on rows are ignored.
     */
    var delegate: ISheetAlert? = null
    /**
     * Passed back unchanged with whichever option is selected.
     */
    var key = 0


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sheet_alert_modal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupViews(){

        // A LinearLayoutManager with default settings gives a vertical, single-column list of
        // options.
        requireView().findViewById<RecyclerView>(R.id.sam_sheet_rv).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.sam_sheet_rv).adapter = SheetAlertAdapter()

        requireView().findViewById<TextView>(R.id.sam_title).text = title
        requireView().findViewById<TextView>(R.id.sam_message).text = message
    }

    inner class SheetAlertAdapter(): RecyclerView.Adapter<TextCenterCellVH>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): TextCenterCellVH {
            return TextCenterCellVH(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.text_center_cell,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return options.count()
        }

        override fun onBindViewHolder(holder: TextCenterCellVH, position: Int) {
            holder.setText(options[position].title)
            // DEFAULT and CANCEL use the same primary color and differ only in weight (CANCEL is
            // bold), while DESTRUCTIVE uses red. Each branch sets both color and typeface, so a
            // recycled row never keeps the previous row's style.
            when(options[position].type){
                SheetType.DEFAULT -> {
                    holder.view.findViewById<TextView>(R.id.tcc_text).setTextColor(ContextCompat.getColor(holder.view.context, R.color.benPrimary))
                    holder.view.findViewById<TextView>(R.id.tcc_text).setTypeface(null, Typeface.NORMAL)
                }
                SheetType.DESTRUCTIVE -> {
                    holder.view.findViewById<TextView>(R.id.tcc_text).setTextColor(ContextCompat.getColor(holder.view.context, R.color.bgRed))
                    holder.view.findViewById<TextView>(R.id.tcc_text).setTypeface(null, Typeface.NORMAL)
                }
                SheetType.CANCEL -> {
                    holder.view.findViewById<TextView>(R.id.tcc_text).setTextColor(ContextCompat.getColor(holder.view.context, R.color.benPrimary))
                    holder.view.findViewById<TextView>(R.id.tcc_text).setTypeface(null, Typeface.BOLD)
                }
            }
            holder.view.setOnClickListener(null)
            // The listener captures position at bind time and reads options[position] when tapped,
            // so a tap on the third row reports options[2].
            holder.view.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    // The delegate is notified only once, then released
                    delegate?.let {
                        it.onOptionSelected(options[position], key)
                        delegate = null
                    }
                }

            })
        }

    }

}
