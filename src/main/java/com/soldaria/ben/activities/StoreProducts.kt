/*
 * Shows one store's products as a searchable menu, with a footer that holds the running order
 * total. onCreate reads the store from the launching intent and attaches an empty adapter before
 * it fetches the products. The response is flattened into the shared menu list, and both the full
 * listing and every search filter read from that list. onResume refreshes the footer and resets
 * the search field, and tapping the footer opens the order screen for the same store.
 */
package com.soldaria.ben.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldaria.ben.R
import com.soldaria.ben.adapters.StoreProductsAdapter
import com.soldaria.ben.helpers.OrderStoreHelper
import com.soldaria.ben.helpers.StoreMenuHelper
import com.soldaria.ben.models.MenuProduct
import com.soldaria.ben.models.Product
import com.soldaria.ben.models.Store
import com.soldaria.ben.models.getMenu
import com.soldaria.ben.modals.ShedulesModal
import com.soldaria.ben.services.ServiceBuilder
import com.soldaria.ben.services.StoresService
import com.soldaria.ben.utils.CODES
import com.soldaria.ben.utils.asCurrency
import com.soldaria.ben.utils.showErrorAlert
import com.soldaria.ben.utils.showLoading
import com.soldaria.ben.utils.unaccent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers itself as the search listener, so each typed or submitted query goes to filterMenu.
 */
class StoreProducts : AppCompatActivity(), SearchView.OnQueryTextListener {

    /**
     * Created empty in setupViews and later given data through updateData by setMenu and
     * filterMenu.
     */
    lateinit var adapter: StoreProductsAdapter

    lateinit var store: Store
    lateinit var products: List<Product>
    var searchView: SearchView? = null
    var barMenu: Menu? = null
    /**
     * Every MenuProduct taken from the loaded products. filterMenu searches this list rather than
     * the rows on screen, so clearing a query brings back every entry.
     */
    var menu: ArrayList<MenuProduct> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_products)
        setupViews()
        loadProducts()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.store_prducts_menu, menu)

        barMenu = menu
        // Keeps the search view so onResume can clear and collapse it later; the forced unwrap
        // assumes a non-null menu.
        searchView = menu!!.findItem(R.id.spm_search).actionView as SearchView
        searchView?.setOnQueryTextListener(this)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.spm_schedule) {
            openSchedule()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun openSchedule() {

        val modal = ShedulesModal()
        modal.store = this.store

        modal.show(
            this.supportFragmentManager,
            "ShedulesModal"
        )

    }

    /**
     * store is already set because onCreate runs before onResume. The options menu may not exist
     * yet on the first resume, in which case the null-checked calls do nothing.
     */
    override fun onResume() {
        setTotal()
        searchView?.setQuery("", false)
        searchView?.isIconified = true
        barMenu?.findItem(R.id.spm_search)?.collapseActionView()
        super.onResume()
    }

    /**
     * For example, 3 products show "3 Productos" and 1 shows "1 Producto". A subtotal of zero or
     * less hides the whole footer.
     */
    private fun setTotal() {
        val order = OrderStoreHelper.getTotalOrderFromStore(this.store)
        if (order.subtotal > 0) {
            val productos = if (order.products > 1) "Productos" else "Producto"
            findViewById<TextView>(R.id.sp_products).text = "${order.products} $productos"
            findViewById<TextView>(R.id.sp_total_order).text = "Total: ${order.total.asCurrency()}"
            findViewById<LinearLayout>(R.id.sp_bottom_see_order).visibility =
                View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.sp_bottom_see_order).visibility =
                View.GONE
        }
    }

    private fun setupViews() {
        // Fails with an exception if the intent carries no Store under STORE_KEY. Every later
        // method relies on store being set here.
        store = intent.getSerializableExtra("STORE_KEY") as Store

        findViewById<RecyclerView>(R.id.store_products_rv).layoutManager =
            LinearLayoutManager(this)

        // Starts with no rows; the menu arrives after the network call in loadProducts.
        adapter = StoreProductsAdapter(
            store,
            ArrayList<MenuProduct>().toList()
        )
        findViewById<RecyclerView>(R.id.store_products_rv).adapter =
            adapter


        findViewById<LinearLayout>(R.id.sp_bottom_see_order).setOnClickListener {
            val intent = Intent(this, SendOrderActivity::class.java)
            intent.putExtra("STORE_KEY", this.store)
            // Passes the same store to the order screen under the same key it was received with.
            startActivityForResult(intent, CODES.ON_ORDER_SENDED)
        }

    }

    fun loadProducts() {
        val progressDialog = showLoading("Cargando productos")
        val storesService = ServiceBuilder.buildService(StoresService::class.java)
        val requestCall =
            storesService.getProductsStore(store.centro.id, store.id)
        requestCall.enqueue(object : Callback<List<Product>> {
            override fun onResponse(
                call: Call<List<Product>>,
                response: Response<List<Product>>
            ) {
                progressDialog?.dismiss()
                if (response.isSuccessful) {
                    // A successful response with a null body returns early, leaving products unset
                    // and the list empty.
                    products = response.body() ?: return

                    setMenu()
                }
            }

            // Dismisses the loading dialog, then lets the user retry the request by calling
            // loadProducts again.
            override fun onFailure(call: Call<List<Product>>, t: Throwable) {
                progressDialog?.dismiss()
                // Offer a retry of the request
                showErrorAlert(
                    "Error al cargar productos, asegurate de tener acceso a internet"
                ) {
                    loadProducts()
                }
            }
        })
    }

    fun setMenu() {
        // Appends to menu rather than replacing it, so each product contributes all of its getMenu
        // entries.
        products.forEach {
            menu.addAll(it.getMenu())
        }
        val menuProducts = StoreMenuHelper.getMenu(menu)
        menuProducts.forEach {
            Log.d("PRODUCTS STORE", it.title)
        }

        adapter.updateData(menuProducts)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return filterMenu(query)
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        findViewById<RecyclerView>(R.id.store_products_rv).scrollToPosition(2)
        return filterMenu(newText)
    }

    private fun filterMenu(searchQuery: String?): Boolean {

        // A null or empty query shows the whole menu grouped by category, as setMenu does.
        if (searchQuery.isNullOrEmpty()) {
            adapter.updateData(StoreMenuHelper.getMenu(menu))
            return true
        }

        // The query is unaccented once, while each searched field is unaccented per entry before
        // comparing.
        val query = searchQuery.unaccent()

        val filteredData = ArrayList<MenuProduct>()

        menu.forEach {
            // An entry is kept if any of the five fields contains the query. Because contains is
            // called without ignoreCase, the match is case-sensitive.
            if (
                !it.title.unaccent().contains(query) &&
                !it.description.unaccent().contains(query) &&
                !it.product.categoria.unaccent().contains(query) &&
                !it.hiddenName.unaccent().contains(query) &&
                !it.hiddenDescription.unaccent().contains(query)
            ) {
                return@forEach
            }

            filteredData.add(it)
        }

        adapter.updateData(filteredData)
        return true
    }

}
