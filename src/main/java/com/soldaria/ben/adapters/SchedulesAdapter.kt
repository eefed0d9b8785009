/*
 * Lists schedule rows from a fixed list of SheduleCells. Each row shows its text either as a day
 * header or as a plain text line. getItemViewType returns a layout id, which onCreateViewHolder
 * inflates directly and also uses to pick the holder type.
 */
package com.soldaria.ben.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.SheduleCells

class SchedulesAdapter(private val cells: List<SheduleCells>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when(viewType) {
            // Any layout other than the header one, here only simple_text_cell, gets a
            // SimpleTextCellVH. onBindViewHolder then sets the text according to the holder type.
            R.layout.small_header_title -> SmallHeaderVH(view)
            else -> SimpleTextCellVH(view)
        }
    }

    override fun getItemCount(): Int {
        return this.cells.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is SmallHeaderVH) {
            holder.setTitle(cells[position].text)
        } else if(holder is SimpleTextCellVH) {
            holder.setText(cells[position].text)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Rows where isHeaderDay is true are drawn as section headers, and all other rows as
        // plain text.
        return when(this.cells[position].isHeaderDay) {
            true -> R.layout.small_header_title
            false -> R.layout.simple_text_cell
        }
    }
}
