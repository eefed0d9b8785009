/*
 * Shows the user's waiting orders in a list that stays current in three ways: a full reload on
 * create, on resume and on swipe, and single-order updates pushed by SocketHelper through
 * orderChanged. The adapter is created in onActivityCreated and every later path writes into it,
 * so loadOrders and updateOrders must not run before that point. The socket delegate is set in
 * onStart and cleared in onStop, so pushed updates arrive only while the fragment is started.
 */
package com.soldaria.ben.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.soldaria.ben.R
import com.soldaria.ben.adapters.OrdersAdapter
import com.soldaria.ben.global.EmptyRecyclerView
import com.soldaria.ben.helpers.IOrderChanged
import com.soldaria.ben.helpers.OrdersHelper
import com.soldaria.ben.helpers.SocketHelper
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.models.Order
import com.soldaria.ben.utils.alert

class OrdersFragment: Fragment(), IOrderChanged {
    private lateinit var adapter: OrdersAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_orders, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<EmptyRecyclerView>(R.id.orders_rv).layoutManager = LinearLayoutManager(context)

        // The adapter starts with a copy of the cached waiting orders, so the list has content
        // before the network reply replaces it.
        adapter = OrdersAdapter(OrdersHelper.waitingOrders.toMutableList())
        requireView().findViewById<EmptyRecyclerView>(R.id.orders_rv).adapter = adapter

        val emptyView = requireView().findViewById<View>(R.id.empty_view)
        emptyView.findViewById<TextView>(R.id.eitv_title).text = "No hay órdenes enviadas en espera"
        requireView().findViewById<EmptyRecyclerView>(R.id.orders_rv).emptyView = emptyView

        loadOrders()
        requireView().findViewById<SwipeRefreshLayout>(R.id.orders_swipe).setOnRefreshListener { loadOrders() }
    }

    override fun onStart() {
        super.onStart()
        // This fragment is set as the socket delegate before the socket starts, so order events
        // reach orderChanged. It subscribes on every start, since onStop undoes it.
        SocketHelper.delegate = this
        SocketHelper.start()
        SocketHelper.listenToOrder()
    }

    override fun onResume() {
        super.onResume()
        loadOrders()
    }

    override fun onStop() {
        super.onStop()
        // Clearing the delegate and removing the listeners stops order events from reaching a
        // fragment that is no longer visible.
        SocketHelper.delegate = null
        SocketHelper.removeAll()
    }

    private fun loadOrders() {
        // With no valid user, no request is made; the list is emptied and the refresh spinner is
        // stopped at once.
        if (!UserHelper.user.isValid()) {
            adapter.updateOrders(listOf())
            requireView().findViewById<SwipeRefreshLayout>(R.id.orders_swipe)?.isRefreshing = false
            return
        }
        // The callback reads the view with view? because the reply can arrive after the view is
        // destroyed, where requireView would throw.
        OrdersHelper.getOrders(false) { orders: List<Order>?, error: String? ->
            this.handleResponse(orders, error)
            view?.findViewById<SwipeRefreshLayout>(R.id.orders_swipe)?.isRefreshing = false
        }
    }

    private fun handleResponse(orders: List<Order>?, error: String?) {
        // On error the alert is shown and the current list is left as it was.
        if (error != null) {
            context?.alert(error)
        } else {
            orders?.let { adapter.updateOrders(it) }
        }
    }

    override fun orderChanged(order: Order) {
        // The adapter change and the scroll are posted to the UI thread; if the fragment has no
        // activity, the event is dropped.
        activity?.runOnUiThread {
            val position =
                adapter.updateOrder(order)
            // A scroll happens only when updateOrder returns a non-negative position.
            if (position >= 0) {
                view?.findViewById<EmptyRecyclerView>(R.id.orders_rv)
                    ?.smoothScrollToPosition(position)
            }
        }
    }

    /**
     * This is a public refresh for outside callers; unlike loadOrders, its logged-out branch
     * leaves the refresh spinner alone.
     */
    fun updateOrders() {
        if (!UserHelper.user.isValid()) {
            adapter.updateOrders(listOf())
            return
        }
        loadOrders()
    }
}
