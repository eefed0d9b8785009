/*
 * Shows a settings list of header, switch and footer rows taken from settingsCell, and reports
 * switch flips to an optional delegate. Each row's type picks a layout id, which
 * onCreateViewHolder inflates directly. Flipping a switch writes the new state into that row's
 * SettingsCell before delegate.onSwitchToggle receives the cell, so the list matches what the user
 * sees.
 */
package com.soldaria.ben.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R

class SettingsAdapter(var settingsCell: List<SettingsCell>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When this is null, switch changes still update the cell's value, but nothing is notified.
     */
    var delegate: ISettingsAdapter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when(viewType) {
            R.layout.small_header_title -> SmallHeaderVH(view)
            R.layout.switch_title_cell -> SwitchCellVH(view)
            else -> SmallFooterVH(view)
        }
    }

    override fun getItemCount(): Int {
        return this.settingsCell.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cell = this.settingsCell[position]

        if(holder is SmallHeaderVH){
            holder.setTitle(cell.title)
        } else if(holder is SwitchCellVH) {
            // The old listener goes first, so setting the new row's state tells no other row.
            holder.view.findViewById<Switch>(R.id.stc_switch).setOnCheckedChangeListener(null)
            // A switch row's value must be a Boolean, or this cast throws.
            holder.setData(cell.title, cell.value as Boolean)
            holder.view.findViewById<Switch>(R.id.stc_switch).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, check: Boolean) {
                    settingsCell[position].value = check
                    this@SettingsAdapter.delegate?.onSwitchToggle(settingsCell[position])
                }
            })
        } else if(holder is SmallFooterVH) {
            holder.setTitle(cell.title)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when(this.settingsCell[position].type) {
            SettingsType.HEADER -> R.layout.small_header_title
            SettingsType.SWITCH -> R.layout.switch_title_cell
            SettingsType.FOOTER -> R.layout.small_footer_title
        }
    }
}
