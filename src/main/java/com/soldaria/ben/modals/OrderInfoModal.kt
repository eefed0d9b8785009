/*
 * Bottom sheet that lists the details of one ordered product. Once the view exists, setData
 * flattens info into OrderInfoCell rows and hands them to OrderInfoAdapter. Each option yields a
 * header plus a detail row, extras get one shared header, and a comments section always ends the
 * list.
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
import com.soldaria.ben.adapters.OrderInfoAdapter
import com.soldaria.ben.models.ProductoDetalle
import com.soldaria.ben.utils.asCurrency

class OrderInfoModal: BottomSheetDialogFragment() {

    private var detail = arrayListOf<OrderInfoCell>()
    /**
     * Must be assigned before the sheet's view is created; otherwise setData throws on first
     * access.
     */
    lateinit var info: ProductoDetalle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.modal_order_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.moi_info_rv).layoutManager = LinearLayoutManager(context)
        // The layout manager is set first, and setData attaches the adapter once the row list is
        // complete.
        setData()
    }

    private fun setData() {
        info.opciones.map {
            detail.add(OrderInfoCell(it.opcional, OrderInfoType.HEADER))
            // Price is quantity times unit price, e.g. 2 × 15 gives 30 passed to asCurrency; a
            // price of zero or less leaves the right column empty.
            val price = if (it.precio > 0) (it.cantidad * it.precio).asCurrency() else ""
            val title = "${it.cantidad} ${it.opcion}"
            detail.add(OrderInfoCell(TitleRightDetail(title, price), OrderInfoType.DETAIL))
        }
        // The EXTRAS header is added only when at least one extra exists.
        if (info.ie.isNotEmpty()) {
            detail.add(OrderInfoCell("EXTRAS", OrderInfoType.HEADER))
            info.ie.map {
                val price = if (it.precio > 0) (it.cantidad * it.precio).asCurrency() else ""
                val title = "${it.cantidad} ${it.ingrediente_extra}"
                detail.add(OrderInfoCell(TitleRightDetail(title, price), OrderInfoType.DETAIL))
            }
        }
        // Always appended, so the comments section shows even without extras.
        detail.add(OrderInfoCell("COMENTARIOS", OrderInfoType.HEADER))
        detail.add(OrderInfoCell(info.comentarios, OrderInfoType.COMMENTS))
        requireView().findViewById<RecyclerView>(R.id.moi_info_rv).adapter = OrderInfoAdapter(detail)
    }
}
