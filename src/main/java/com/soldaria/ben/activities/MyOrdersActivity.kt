/*
 * Shows the user's orders in a vertical list. The adapter starts empty, and
 * OrdersHelper.getOrders(true) fills it when its callback returns.
 */
package com.soldaria.ben.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldaria.ben.R
import com.soldaria.ben.adapters.OrdersAdapter
import com.soldaria.ben.helpers.OrdersHelper
import com.soldaria.ben.models.Order
import com.soldaria.ben.utils.alert

class MyOrdersActivity : AppCompatActivity() {

    private lateinit var adapter: OrdersAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders)
        findViewById<RecyclerView>(R.id.my_orders_rv).layoutManager = LinearLayoutManager(this)
        // An empty adapter is attached first, so the list is set up before data arrives.
        adapter = OrdersAdapter(mutableListOf())
        findViewById<RecyclerView>(R.id.my_orders_rv).adapter = adapter
        loadOrders()
    }

    private fun loadOrders() {
        OrdersHelper.getOrders(true) { orders, message ->
            handleResponse(orders, message)
        }
    }

    private fun handleResponse(orders: List<Order>?, message: String?) {
        // A message wins over any orders: it is shown as an alert and the list stays as it was.
        if(message != null){
            alert(message)
            return
        }
        if(orders == null) return
        adapter.updateOrders(orders)
    }
}
