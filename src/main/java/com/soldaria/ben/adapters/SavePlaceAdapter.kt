/*
 * Edits one Direccion through a list of header, text, multi-line text and footer rows built from
 * direccion.asCells(). Typing in an editable row goes through a TextWatcher to onTextChanged. That
 * method writes the text into the row's cell and into the matching Direccion field, so
 * getTheDireccion returns the edited address at any moment. The adapter serves as its own
 * IOnEditTextChanged listener.
 */
package com.soldaria.ben.adapters

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.Direccion
import com.soldaria.ben.models.DireccionCell
import com.soldaria.ben.models.DireccionCellType
import com.soldaria.ben.models.DirectionDataDype

class SavePlaceAdapter(val direccion: Direccion) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), IOnEditTextChanged {
    /**
     * This points at the adapter itself, and the watchers added in onBindViewHolder call through
     * this field.
     */
    private var onTextChanged: IOnEditTextChanged = this
    /**
     * The list is built once, at construction. Later changes to direccion do not rebuild it, and
     * cell values change only through onTextChanged.
     */
    private var cells: List<DireccionCell> = direccion.asCells()

    fun getTheDireccion(): Direccion {
        return this.direccion
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The view type is the layout resource id from getItemViewType, so each id maps to its own
        // holder. Any id other than the three listed, which here can only be multi_text_cell,
        // yields MultieTextVH.
        return when(viewType) {
            R.layout.small_header_title -> SmallHeaderVH(inflater.inflate(R.layout.small_header_title, parent, false))
            R.layout.title_text_cell -> TitleTextVH(inflater.inflate(R.layout.title_text_cell, parent, false))
            R.layout.small_footer_title -> SmallFooterVH(inflater.inflate(R.layout.small_footer_title, parent, false))
            else -> MultieTextVH(inflater.inflate(R.layout.multi_text_cell, parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when(this.cells[position].type) {
            DireccionCellType.HEADER -> R.layout.small_header_title
            DireccionCellType.TEXT_CELL -> R.layout.title_text_cell
            DireccionCellType.FOOTER -> R.layout.small_footer_title
            DireccionCellType.MULTI_TEXT ->  R.layout.multi_text_cell
        }
    }

    override fun getItemCount(): Int = this.cells.size

    /**
     * Sends a cell's data type to the Direccion field it edits. For example, a STREET cell writes
     * calle.
     */
    private fun setValue(forCell: DirectionDataDype, value: String) {
        when(forCell) {
            DirectionDataDype.NAME -> this.direccion.nombre = value
            DirectionDataDype.STREET -> this.direccion.calle = value
            DirectionDataDype.COL -> this.direccion.colonia = value
            DirectionDataDype.CP -> this.direccion.cp = value
            DirectionDataDype.DETAIL -> this.direccion.detalle = value
            DirectionDataDype.DESCRIPTION -> this.direccion.descripcion = value
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header and footer rows only display their cell, and only the two editable kinds get
        // watchers.
        if(holder is SmallHeaderVH){
            holder.setData(this.cells[position])
        } else if(holder is TitleTextVH) {
            holder.setData(this.cells[position])
            // Both editable cell kinds report the holder's position at the time of the change (a
            // recycled holder keeps the watchers of its earlier binds) and the full current text.
            holder.view.findViewById<EditText>(R.id.ttc_text_value).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    onTextChanged.onTextChanged(holder.bindingAdapterPosition, s.toString())
                }
            })
        } else if(holder is SmallFooterVH) {
            holder.setData(this.cells[position])
        } else if(holder is MultieTextVH) {
            holder.setData(this.cells[position])
            holder.view.findViewById<EditText>(R.id.mtc_text).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    onTextChanged.onTextChanged(holder.bindingAdapterPosition, s.toString())
                }
            })
        }
    }

    /**
     * position indexes cells directly, so it must be a valid index. A cell with no forType throws
     * at the !! after its value has already been updated.
     */
    override fun onTextChanged(position: Int, text: String) {
        this.cells[position].value = text
        // Example: typing 12345 in a CP cell sets both that cell's value and direccion.cp to
        // 12345.
        this.setValue(this.cells[position].forType!!, text)
    }
}
