/*
 * Lists flavor choices as checkboxes that behave as a single-choice group: only the row whose
 * Flavor.index equals currentFlavor is checked. Checking any box stores that flavor's index,
 * redraws all rows so the others uncheck, then reports the index to delegate.
 */
package com.soldaria.ben.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.Flavor

class FlavorsAdapter(private val flavors: List<Flavor>, private val flavor: Int) :
    RecyclerView.Adapter<FlavorsVH>() {

    /**
     * Starts from the flavor passed in and is compared with Flavor.index, not with the list
     * position.
     */
    private var currentFlavor = flavor

    var delegate: IFlavor? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlavorsVH {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.flavor_cell, parent, false)
        return FlavorsVH(view)
    }

    override fun getItemCount(): Int {
        return flavors.size
    }

    override fun onBindViewHolder(holder: FlavorsVH, position: Int) {
        holder.initData(flavors[position])
        // The listener is removed before isChecked is set, so the programmatic check does not fire
        // it and trigger another notifyDataSetChanged.
        holder.view.findViewById<CheckBox>(R.id.fc_check).setOnCheckedChangeListener(null)
        holder.view.findViewById<CheckBox>(R.id.fc_check).isChecked =
            flavors[position].index == currentFlavor
        holder.view.findViewById<CheckBox>(R.id.fc_check).setOnCheckedChangeListener { _, _ ->
            currentFlavor = flavors[position].index
            notifyDataSetChanged()
            delegate?.onFlavorSelected(currentFlavor)
        }
    }

}
