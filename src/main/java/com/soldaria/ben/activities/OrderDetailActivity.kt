/*
 * Shows one order's detail. It reads the Order passed in the intent, fetches its detail through
 * OrdersHelper behind a loading dialog, and binds the result to a RecyclerView. The toolbar menu
 * opens a dialog whose buttons depend on order.id_estado: cancel below 2, the courier's route at
 * 4, or re-rating at 5 or 100. Cancelling opens CancelRazonsModal with this activity as delegate,
 * and the chosen reason comes back through onCancelOrder.
 */
package com.soldaria.ben.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.soldaria.ben.R
import com.soldaria.ben.adapters.OrderDetailAdapter
import com.soldaria.ben.helpers.OrdersHelper
import com.soldaria.ben.modals.CancelRazonsModal
import com.soldaria.ben.modals.ICancelRazons
import com.soldaria.ben.models.OrdenDetalle
import com.soldaria.ben.models.Order
import com.soldaria.ben.models.RazonsCancel
import com.soldaria.ben.utils.alert
import com.soldaria.ben.utils.showLoading
import kotlinx.android.synthetic.main.activity_order_detail.*

class OrderDetailActivity: AppCompatActivity(), ICancelRazons {
    private lateinit var order: Order

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        initData()
    }

    private fun initData() {
        // The cast throws if the extra is missing or is not an Order. order must be set here
        // before loadOrder or showOptions read it.
        order = intent.getSerializableExtra("ORDER_KEY") as Order
        loadOrder()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu, menu)
        // Always true, so the inflated menu is always displayed.
        return hasOptions()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.more_menu) {
            showOptions()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun hasOptions(): Boolean = true

    private fun showOptions() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("¿Qué deseas hacer?")
        // The builder keeps one positive button. States 4 and 5/100 never overlap, so each dialog
        // has at most one.
        if(order.id_estado < 2){
            builder.setNegativeButton("Cancelar orden") { _, _ ->
                openCancelRazons()
            }
        }
        if(order.id_estado == 4){
            builder.setPositiveButton("Ver ruta del repartidor") { _, _ ->
                val intent = Intent(this, RouteMapActivity::class.java)
                intent.putExtra("CLAVE_KEY", order.clave)
                intent.putExtra("LAT_KEY", order.o_direccion.latitud)
                intent.putExtra("LON_KEY", order.o_direccion.longitud)
                startActivity(intent)
            }
        }

        if(order.id_estado == 5 || order.id_estado == 100){
            builder.setPositiveButton("Cambiar calificación") { _, _ ->
                val intent = Intent(this, RateStoreActivity::class.java)
                intent.putExtra("ORDER_KEY", order)
                startActivity(intent)
            }
        }
        builder.setNeutralButton("Cancelar") { _, _ -> }
        builder.show()
    }

    private fun openCancelRazons() {
        val modal = CancelRazonsModal()
        modal.delegate = this
        modal.show(supportFragmentManager, "CancelRazonsModal")
    }

    private fun loadOrder() {
        val loading = showLoading("Cargando...")
        OrdersHelper.getOrderDetail(order.centro, order.negocio, order.id) { theOrder, err ->
            loading?.dismiss()
            handleResponse(theOrder, err)
        }
    }

    // A non-null message wins even if a detail came back, and the list stays unbound. A null
    // detail without a message closes the screen.
    private fun handleResponse(theOrder: OrdenDetalle?, mensaje: String?) {
        if(mensaje != null){
            alert(mensaje)
            return
        }

        if(theOrder == null){
            finish()
            return
        }

        // The adapter gets both the fetched detail and the summary Order from the intent.
        val adapter = OrderDetailAdapter(theOrder, order)
        order_detail_rv.layoutManager = LinearLayoutManager(this)
        order_detail_rv.adapter = adapter
    }

    override fun onCancelOrder(razon: RazonsCancel) {
        OrdersHelper.cancelOrder(order.centro, order.negocio, order.id, razon.id) {
            // An empty string means the cancel succeeded and the screen closes. Any other text is
            // shown and the screen stays open.
            if(it != ""){
                alert(it)
            } else {
                finish()
            }
        }
    }
}
