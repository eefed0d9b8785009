/*
 * Lists nearby stores and inserts promotion rows into that list. A pull-to-refresh only asks
 * StoresHelper for near stores, and the new data comes back through updateStores, which rebuilds
 * the cells and stops the spinner. An options menu item opens the saved-locations screen for a
 * logged-in user. A location tooltip is shown at most once per process, and only while a persisted
 * counter stays under its limit.
 */
package com.soldaria.ben.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.soldaria.ben.R
import com.soldaria.ben.activities.LocationsActivity
import com.soldaria.ben.adapters.StoresAdapter
import com.soldaria.ben.helpers.AppHelper
import com.soldaria.ben.helpers.AppValue
import com.soldaria.ben.helpers.OrderLocationHelper
import com.soldaria.ben.helpers.StoresHelper
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.models.StoresData
import com.soldaria.ben.models.StoresModel
import com.soldaria.ben.models.StoresTypeCell
import com.soldaria.ben.utils.getUserInt
import com.soldaria.ben.utils.setUserInt
import com.soldaria.ben.utils.showInfoAlert
import com.soldaria.ben.utils.showToolTip

/**
 * A simple [Fragment] subclass.
 */
class StoresFragment : Fragment() {
    private lateinit var adapter: StoresAdapter
    /**
     * This value is taken from StoresHelper when the fragment is constructed and is replaced on
     * each updateStores call.
     */
    var storesData: StoresData = StoresHelper.getCurrentStoresData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stores, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.location_menu, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.stores_rv).layoutManager = LinearLayoutManager(context)

        adapter = StoresAdapter(getStoresCells())
        requireView().findViewById<RecyclerView>(R.id.stores_rv).adapter = adapter

        // The listener does not update the list itself; the spinner keeps turning until
        // updateStores is called. currentAddress must be set before a pull, because it is read
        // with !!.
        requireView().findViewById<SwipeRefreshLayout>(R.id.storesSwipe).setOnRefreshListener {
            StoresHelper.getNearStores(OrderLocationHelper.currentAddress!!.location())
        }

        showToolTipLocation()
    }

    /**
     * This must be called only after onActivityCreated, since it uses the lateinit adapter; the
     * spinner is reached through view? in case the view is gone.
     */
    fun updateStores(storesData: StoresData) {
        this.storesData = storesData
        adapter.updateStores(getStoresCells())

        view?.findViewById<SwipeRefreshLayout>(R.id.storesSwipe)?.isRefreshing = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.n_location -> {
                openUserLocations()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun openUserLocations() {
        if (!UserHelper.user.isValid()) {
            context?.showInfoAlert("Debes iniciar sesión para poder mostrar la lista de lugares guardados")
            return
        }

        val i = Intent(context, LocationsActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(i)
    }

    /**
     * For example, 8 stores with promotions give promo, s1–s5, promo, s6–s8, which is 10 cells. 5
     * stores with promotions give promo, s1–s5. Without promotions the list holds only stores, and
     * empty data gives an empty list.
     */
    private fun getStoresCells(): List<StoresModel> {
        val result = ArrayList<StoresModel>()
        if (storesData.promociones.isNotEmpty()) {
            result.add(StoresModel(StoresTypeCell.PROMOTIONS, storesData.promociones))
        }

        if (storesData.stores.size > 5 && storesData.promociones.isNotEmpty()) {
            val left = storesData.stores.take(5)
            for (store in left) {
                result.add(StoresModel(StoresTypeCell.STORE, store))
            }
            result.add(StoresModel(StoresTypeCell.PROMOTIONS, storesData.promociones))
            // takeLast(size - 5) yields exactly the stores after the first five, so none is
            // repeated or skipped.
            val right = storesData.stores.takeLast(storesData.stores.size - 5)
            for (store in right) {
                result.add(StoresModel(StoresTypeCell.STORE, store))
            }
        } else {
            for (store in storesData.stores) {
                result.add(StoresModel(StoresTypeCell.STORE, store))
            }
        }
        return result
    }

    /**
     * The tooltip is skipped for logged-out users, when there is no activity, or when it was
     * already shown in this process.
     */
    private fun showToolTipLocation() {
        if (!UserHelper.user.isValid()) {
            return
        }
        if (activity == null || AppHelper.didShowLocationTip) {
            return
        }
        // If the stored count can't be read, nothing is shown.
        val tipShownCount = activity?.getUserInt(AppValue.LOCATION_TIP) ?: return
        // The tip is shown only while the stored count is 18 or less, and each showing raises the
        // count by one.
        if (tipShownCount > 18) {
            return
        }
        // The flag is set before showing, so re-creating the view in the same process does not
        // show the tip again.
        AppHelper.didShowLocationTip = true
        activity?.setUserInt(AppValue.LOCATION_TIP, tipShownCount + 1)
        activity?.showToolTip("Puedes cambiar el lugar de entrega, agregar más lugares o editar los existentes, siempre que lo desees, haciendo clic aquí.")
    }
}
