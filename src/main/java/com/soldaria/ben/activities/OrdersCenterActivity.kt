/*
 * Lists the day's pending orders, in delivery or non-delivery mode chosen by the IS_DELIVERY_KEY
 * extra. OrdersCenterHelper fetches orders on create, on every resume and on pull-to-refresh. It
 * turns them into cells that are pushed into the one adapter instance. Resuming also stops
 * background location mode and DeliveryOnWayHelper.
 */
package com.soldaria.ben.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.soldaria.ben.R
import com.soldaria.ben.adapters.OrdersCenterAdapter
import com.soldaria.ben.helpers.DeliveryOnWayHelper
import com.soldaria.ben.helpers.OrdersCenterHelper
import com.soldaria.ben.helpers.SimpleLocationHelper
import com.soldaria.ben.utils.alert
import kotlinx.android.synthetic.main.activity_orders_center.*

class OrdersCenterActivity: AppCompatActivity() {
    private var isDelivery = false
    private var adapter: OrdersCenterAdapter = OrdersCenterAdapter(mutableListOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orders_center)
        setData()
        // onResume runs right after onCreate, so the first launch requests orders twice.
        loadOrders()
    }

    override fun onResume() {
        super.onResume()
        loadOrders()
        SimpleLocationHelper.stopBackgroundMode(this)
        DeliveryOnWayHelper.stopIt()
    }

    private fun setData() {
        // This must be read before any loadOrders call, because it selects which orders are
        // fetched and how the adapter shows them.
        isDelivery = intent.getBooleanExtra("IS_DELIVERY_KEY", false)
        center_orders_rv.layoutManager = LinearLayoutManager(this)
        adapter.isDelivery = isDelivery
        center_orders_rv.adapter = adapter

        val emptyView: View = findViewById(R.id.oc_empty_view)
        emptyView.findViewById<TextView>(R.id.eitv_title).text = "No hay ordenes del día"
        center_orders_rv.setEmptyView(emptyView)
        orders_center_swipe.setOnRefreshListener {
            loadOrders()
        }

    }

    private fun loadOrders() {
        OrdersCenterHelper.getPendingOrders(isDelivery){ error, orders ->
            orders_center_swipe.isRefreshing = false
            // Because of the trim, a whitespace-only error counts as success.
            if(error.trim() != ""){
                alert(error)
                return@getPendingOrders
            }
            val cells = OrdersCenterHelper.getOrdersCell(orders)
            adapter.updateCells(cells)
        }
    }

}
