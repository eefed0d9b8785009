/*
 * Builds the home screen list from a HomeData snapshot, with promotions first and then category
 * rows holding up to two store types each. When the activity is created it takes the current home
 * from StoresHelper, wraps the cells in a HomeAdapter and hooks swipe-to-refresh to a near-stores
 * request for the current address. updateHome replaces the snapshot, rebuilds the cells and stops
 * the refresh spinner. A menu item opens saved locations for signed-in users, and a tip about
 * changing the delivery place is shown to signed-in users a limited number of times.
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
import com.soldaria.ben.adapters.HomeAdapter
import com.soldaria.ben.helpers.AppHelper
import com.soldaria.ben.helpers.AppValue
import com.soldaria.ben.helpers.OrderLocationHelper
import com.soldaria.ben.helpers.StoresHelper
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.models.HomeData
import com.soldaria.ben.models.HomeModel
import com.soldaria.ben.models.HomeTypeCell
import com.soldaria.ben.utils.getUserInt
import com.soldaria.ben.utils.setUserInt
import com.soldaria.ben.utils.showInfoAlert
import com.soldaria.ben.utils.showToolTip

class HomeFragment : Fragment() {
    private lateinit var adapter: HomeAdapter
    /**
     * Read by getHomeCells; replaced in onActivityCreated and in updateHome.
     */
    var homeData: HomeData = HomeData(ArrayList(), ArrayList(), ArrayList())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the location item never appears.
        setHasOptionsMenu(true)

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.location_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.home_rv).layoutManager = LinearLayoutManager(context)
        // Check for filled data
        homeData = StoresHelper.getCurrentHome()
        adapter = HomeAdapter(getHomeCells())
        requireView().findViewById<RecyclerView>(R.id.home_rv).adapter = adapter

        // Set listener swipe to refresh
        requireView().findViewById<SwipeRefreshLayout>(R.id.homeSwipe).setOnRefreshListener {
            // Requires a current address; the !! throws if none is set. Within this class the
            // spinner is cleared only by updateHome.
            StoresHelper.getNearStores(OrderLocationHelper.currentAddress!!.location())
        }

        showToolTipLocation()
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
        // Saved places need a signed-in user, so signed-out users get an alert and no screen is
        // opened.
        if(UserHelper.user.isValid() == false) {
            context?.let { it.showInfoAlert("Debes iniciar sesión para poder mostrar la lista de lugares guardados") }
            return
        }

        val locationsIntent = Intent(context, LocationsActivity::class.java)
        locationsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(locationsIntent)
    }

    fun updateHome(homeData: HomeData) {
        this.homeData = homeData
        // Throws if called before onActivityCreated, since adapter is lateinit; the view lookup is
        // null-safe so a destroyed view is skipped.
        adapter.updateHome(getHomeCells())
        // Stop swipe if active
        view?.findViewById<SwipeRefreshLayout?>(R.id.homeSwipe)?.isRefreshing = false
    }

    private fun getHomeCells(): List<HomeModel> {
        var homeArray = ArrayList<HomeModel>()
        // Add promoted positions
        if(homeData.promociones.isNotEmpty()) {
            // Promotions take two entries: a header and one cell carrying the whole promotion
            // list.
            homeArray.add(HomeModel(HomeTypeCell.HEADER, "PROMOCIONES"))
            homeArray.add(HomeModel(HomeTypeCell.PROMOTION, homeData.promociones))
        }

        // Add categories with more than 0
        val categories = homeData.tipos_negocio.filter { it.cuantos_negocios > 0 }
        // The header is added only when at least one category has stores, so no empty section
        // title appears.
        if (categories.size > 0) {
            homeArray.add(HomeModel(HomeTypeCell.HEADER, "CATEGORÍAS"))
        }
        // With five categories tn takes 0, 2 and 4, giving rows (0,1), (2,3) and (4,null), so only
        // the last row can lack a right category.
        for (tn in categories.indices step 2) {
            val firstCategory = categories[tn]
            val homeCategories = HomeCategories(firstCategory, null)

            // False only when tn is the last index of an odd-sized list.
            val addTwoCategories = categories.size > tn + 1
            if(addTwoCategories == true) {
                val secondCategory = categories[tn + 1]
                homeCategories.rightCategory = secondCategory
            }
            homeArray.add(HomeModel(HomeTypeCell.CATEGORY, homeCategories))
        }
        return homeArray
    }

    /**
     * Shows the location tip at most once while AppHelper.didShowLocationTip stays true, and only
     * while the stored count is 18 or less: counts 0 through 18 each allow one showing, so it
     * appears at most 19 times.
     */
    private fun showToolTipLocation() {
        if(UserHelper.user.isValid() == false) {
            return
        }
        if(activity == null || AppHelper.didShowLocationTip == true) {
            return
        }
        val tipShownCount = activity!!.getUserInt(AppValue.LOCATION_TIP)
        if(tipShownCount > 18) {
            return
        }
        AppHelper.didShowLocationTip = true
        // The count is saved before the tip is shown, so every showing is counted.
        activity!!.setUserInt(AppValue.LOCATION_TIP, tipShownCount+1)

        activity!!.showToolTip("Puedes cambiar el lugar de entrega, agregar más lugares o editar los existentes, siempre que lo desees, haciendo clic aquí.")
    }
}
