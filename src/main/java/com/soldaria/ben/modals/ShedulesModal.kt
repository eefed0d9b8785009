/*
 * Bottom sheet that shows a store's schedules. It passes store.scheduleCells straight to a
 * SchedulesAdapter on a vertical list, and it builds nothing of its own.
 */
package com.soldaria.ben.modals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.soldaria.ben.R
import com.soldaria.ben.adapters.SchedulesAdapter
import com.soldaria.ben.models.Store

class ShedulesModal: BottomSheetDialogFragment() {

    /**
     * Must be set before the sheet is shown, since setupViews reads it when the view is created.
     */
    lateinit var store: Store

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.modal_schedules, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupViews() {
        val scheduleCells = store.scheduleCells
        requireView().findViewById<RecyclerView>(R.id.ms_rv).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.ms_rv).adapter = SchedulesAdapter(scheduleCells)
    }

}
