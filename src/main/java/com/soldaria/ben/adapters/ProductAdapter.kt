/*
 * Shows a product's configuration menu as a RecyclerView list and writes each choice back into the
 * shared ProductOrder. getItemViewType maps each SelectProduct type to a layout id, and
 * onCreateViewHolder uses that id to pick a holder. onBindViewHolder fills the holder and wires
 * listeners that change the order's extras, optionals, size, quantity, comments or combine choice.
 * The cells in the menu list are changed in place as well, so a rebound row reads the same state
 * the order holds. After each change the adapter refreshes the affected rows and reports new
 * totals or size price to the optional delegate.
 */
package com.soldaria.ben.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.OptionalsOrder
import com.soldaria.ben.models.ProductOrder
import com.soldaria.ben.models.SelectProduct
import com.soldaria.ben.models.SelectProductCheck
import com.soldaria.ben.models.SelectProductCombine
import com.soldaria.ben.models.SelectProductComments
import com.soldaria.ben.models.SelectProductHeader
import com.soldaria.ben.models.SelectProductProduct
import com.soldaria.ben.models.SelectProductQuantity
import com.soldaria.ben.models.SelectProductRadio
import com.soldaria.ben.models.SelectProductType

class ProductAdapter(
    val order: ProductOrder,
    private val index: Int,
    private val menu: List<SelectProduct>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives total, size, comments-click and combine-click callbacks; while it is null, changes
     * still reach the order but nobody is told.
     */
    var delegate: IProductAdapter? = null

    /**
     * Pushes the current total and size price to the delegate without changing the order; it
     * returns nothing.
     */
    fun getTotals() {
        updateTotal()
        updateSize()
    }

    /**
     * Going through getTotals means updateSize also rewrites the combine row's label for the new
     * flavor.
     */
    fun setCombine(flavor: Int) {
        order.combine = flavor
        getTotals()
    }

    /**
     * position must point at a SelectProductComments cell or the cast throws; the text is written
     * to both the cell and the order so the rebind shows it.
     */
    fun updateComments(comments: String, position: Int) {
        val cell = menu[position].cell as SelectProductComments
        cell.comments = comments
        order.comments = comments
        notifyItemChanged(position)
    }

    /**
     * viewType is the layout id from getItemViewType, so each branch inflates the layout it
     * matched; an unknown id falls back to a quantity row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {

            R.layout.product_menu_header_group -> ProductHeaderGroupHV(inflater.inflate(R.layout.product_menu_header_group, parent, false))
            R.layout.product_menu_quantity -> ProductQuantityHV(inflater.inflate(R.layout.product_menu_quantity, parent, false))
            R.layout.product_menu_comments -> ProductCommentsHV(inflater.inflate(R.layout.product_menu_comments, parent, false))
            R.layout.radio_detail_cell -> RadioCellHV(inflater.inflate(R.layout.radio_detail_cell, parent, false))
            R.layout.check_detail_cell -> CheckCellHV(inflater.inflate(R.layout.check_detail_cell, parent, false))
            R.layout.product_header_cell -> ProductHeaderHolderView(inflater.inflate(R.layout.product_header_cell, parent, false))
            R.layout.next_cell -> NextCellHV(inflater.inflate(R.layout.next_cell, parent, false))
            else -> ProductQuantityHV(inflater.inflate(R.layout.product_menu_quantity, parent, false))

        }
    }

    override fun getItemCount(): Int {
        return menu.size
    }

    /**
     * Each branch casts the row's cell to the model its holder expects, so a cell class that does
     * not match its type throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ProductHeaderHolderView -> holder.setData(this.menu[position].cell as SelectProductProduct,index)
            is ProductHeaderGroupHV -> holder.setData(this.menu[position].cell as SelectProductHeader)
            is CheckCellHV -> {
                holder.setData(this.menu[position].cell as SelectProductCheck)
                // The old listener is cleared before isChecked is set, so a recycled view doesn't
                // run the previous row's listener and change extras during binding.
                holder.view.findViewById<CheckBox>(R.id.chdc_check).setOnCheckedChangeListener(null)
                holder.view.findViewById<CheckBox>(R.id.chdc_check).isChecked = isExtraChecked(position)
                holder.view.findViewById<CheckBox>(R.id.chdc_check).setOnCheckedChangeListener { buttonView, isChecked ->
                    //Adding the extra here
                    val check = this.menu[position].cell as SelectProductCheck
                    // The extra is removed whatever the new state and added back only when
                    // checked, so the order holds it exactly when the box is ticked.
                    order.extras.remove( check.index)

                    if ( isChecked ) {
                        order.extras.add(check.index)
                    }
                    notifyItemChanged(position)
                    updateTotal()
                }
            }
            is RadioCellHV -> {
                holder.setData(this.menu[position].cell as SelectProductRadio, position)
                // Cleared for the same reason as the check box: setting isChecked must not fire a
                // stale listener.
                holder.view.findViewById<RadioButton>(R.id.rdc_radio).setOnCheckedChangeListener(null)
                holder.view.findViewById<RadioButton>(R.id.rdc_radio).isChecked = isRadioChecked(
                    this.menu[position].type,
                    position
                )
                holder.view.findViewById<RadioButton>(R.id.rdc_radio).setOnCheckedChangeListener { buttonView, isChecked ->
                    handleRadioChecked(this.menu[position].type, position)
                    // A full refresh is used because picking one option has to uncheck its sibling
                    // radios in other rows, and a size change also alters other rows' labels.
                    notifyDataSetChanged()
                }
            }
            is ProductCommentsHV -> {
                val data = this.menu[position].cell as SelectProductComments
                holder.setData(data)
                holder.view.setOnClickListener {
                    // updateComments takes this same position to write edited text back into the
                    // cell and the order.
                    delegate?.onCommentsClick(data.comments, position)
                }
            }
            is ProductQuantityHV -> {
                val selectQuantity = this.menu[position].cell as SelectProductQuantity
                holder.setData(selectQuantity)
                holder.view.findViewById<ImageButton>(R.id.product_menu_plus_btn).setOnClickListener {
                    // There is no upper bound on quantity; for example 1 becomes 2 and the row and
                    // total are refreshed.
                    order.quantity += 1
                    selectQuantity.quantity = order.quantity
                    holder.view.findViewById<TextView>(R.id.product_menu_quantity_text).text =
                        order.quantity.toString()
                    notifyItemChanged(position)
                    updateTotal()
                }
                holder.view.findViewById<ImageButton>(R.id.product_menu_minus_btn).setOnClickListener {
                    // Keeps quantity at 1 or more; pressing minus at 1 changes nothing and sends
                    // no total update.
                    if ( order.quantity > 1 ) {
                        order.quantity -= 1
                        selectQuantity.quantity = order.quantity
                        holder.view.findViewById<TextView>(R.id.product_menu_quantity_text).text =
                            order.quantity.toString()
                        notifyItemChanged(position)
                        updateTotal()
                    }
                }
            }
            is NextCellHV -> {
                holder.setData(this.menu[position].cell as SelectProductCombine)
                holder.view.setOnClickListener(null)
                holder.view.setOnClickListener {
                    // Taps are forwarded only while the order reports it is combinable; otherwise
                    // the row does nothing.
                    if ( order.isCombinable() ) {
                        delegate?.onCombineClick()
                    }
                }
            }
        }
    }


    /**
     * Radio state comes from the order, not the view: for example, a radio with id 3 and extra 2
     * is checked when optionals holds an entry with optional 3 and option 2, and a size radio is
     * checked when its index equals order.size.
     */
    private fun isRadioChecked(type: SelectProductType, position: Int): Boolean {
        return when(type) {
            SelectProductType.OPTIONALS -> {
                val radio = menu[position].cell as SelectProductRadio
                // Optional radios must carry an Int in extra or this cast throws.
                val option = radio.extra as Int
                order.optionals.filter { it.optional == radio.id }.any { it.option == option }
            }

            SelectProductType.SIZES -> {
                val radio = menu[position].cell as SelectProductRadio
                radio.index == order.size
            }

            else -> false
        }
    }

    private fun isExtraChecked(position: Int) : Boolean {
        val check = this.menu[position].cell as SelectProductCheck
        return order.extras.filter { it ==  check.index}.any()
    }

    private fun handleRadioChecked(type: SelectProductType, position: Int) {
        when(type) {
            SelectProductType.OPTIONALS -> {
                val radio = menu[position].cell as SelectProductRadio
                val option = radio.extra as Int
                // Replace the previously chosen option of this optional group
                order.optionals.lastOrNull { it.optional == radio.id }?.let { order.optionals.remove(it) }
                order.optionals.add(OptionalsOrder(radio.id, option))
                updateTotal()
            }

            SelectProductType.SIZES -> {
                val radio = menu[position].cell as SelectProductRadio
                order.size =  radio.index
                // updateSize runs before updateTotal so the size price and combine labels are
                // refreshed before the new total is reported.
                updateSize()
                updateTotal()
            }
            else -> {}
        }
    }

    /**
     * Sizes and optionals share the radio layout, and any type not listed becomes a group header
     * row.
     */
    override  fun getItemViewType(position: Int): Int {
        return when (menu[position].type) {
            SelectProductType.SIZES -> R.layout.radio_detail_cell
            SelectProductType.OPTIONALS -> R.layout.radio_detail_cell
            SelectProductType.IE -> R.layout.check_detail_cell
            SelectProductType.COMBINE -> R.layout.next_cell
            SelectProductType.COMMENTS -> R.layout.product_menu_comments
            SelectProductType.QUANTITY -> R.layout.product_menu_quantity
            SelectProductType.PRODUCT -> R.layout.product_header_cell
            else -> R.layout.product_menu_header_group
        }
    }

    private fun updateTotal() {
        // Reports the total, the total without promotion and whether the final price is below the
        // regular one.
        delegate?.onTotalChanged(
            order.getTotal(),
            order.getTotalNoPromotion(),
            order.isFinalPriceLessThanRegular()
        )
    }

    private fun updateSize() {
        delegate?.onSizeChanged(order.getPriceSize())
        // When the product has no combinables only the size price is reported and combine rows are
        // left as they are.
        if ( !order.producto.hasCombinables() ) { return }
        for ( (index, value) in menu.withIndex()) {
            if (value.cell is SelectProductCombine ) {
                if ( order.isCombinable() ) {
                    val combineFlavor = order.getCombinatedWith()
                    // An empty combined name shows a prompt to choose a flavor; otherwise the
                    // label names the flavor combined with.
                    value.cell.flavor = if ( combineFlavor != "" ) "Con mitad: $combineFlavor" else "Elige un sabor para combinar"
                } else {
                    // A size that is not combinable replaces the label with a message saying so.
                    value.cell.flavor = "Este precio no es combinable"
                }
                notifyItemChanged(index)
            }
        }
    }

    inner class RadioCellHV(val view: View) : RecyclerView.ViewHolder(view) {
        fun setData(data: SelectProductRadio, position: Int) {
            view.findViewById<RadioButton>(R.id.rdc_radio).text = data.title
            view.findViewById<TextView>(R.id.rdc_detail).text = data.detail
            // The radio's tag records the adapter position it was bound for.
            view.findViewById<RadioButton>(R.id.rdc_radio).tag = position
        }
    }
}
