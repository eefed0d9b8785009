/*
 * Shows one order's detail in a list and lets the user act on it from bottom-sheet menus. The
 * order comes from the launching intent, and its detail is fetched asynchronously and rendered by
 * an adapter. Three sheet modals share this activity as delegate, and each is given its own key (0
 * for status options, 1 for cancel reasons, 2 for delivery people) so onOptionSelected can route
 * the choice. Status changes go through OrdersCenterHelper. A returned status of 4 opens a map
 * search at the order's coordinates and starts delivery tracking, while other results finish the
 * activity.
 */
package com.soldaria.ben.activities

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.adapters.OrderDetailAdapter
import com.soldaria.ben.helpers.DeliveryOnWayHelper
import com.soldaria.ben.helpers.LocationHelper
import com.soldaria.ben.helpers.OrdersCenterHelper
import com.soldaria.ben.helpers.PhoneHelper
import com.soldaria.ben.helpers.SimpleLocationHelper
import com.soldaria.ben.modals.ISheetAlert
import com.soldaria.ben.modals.SheetAlert
import com.soldaria.ben.modals.SheetAlertModal
import com.soldaria.ben.modals.SheetType
import com.soldaria.ben.models.OrdenDetalle
import com.soldaria.ben.models.OrderCenter
import com.soldaria.ben.utils.alert
import com.soldaria.ben.utils.showLoading

class OrderCenterDetailActivity: AppCompatActivity(), ISheetAlert {
    private lateinit var order: OrderCenter
    private var isDelivery: Boolean = false
    private var locationHelper: LocationHelper? = null

    /**
     * Rebuilt by setOptions each time the menu opens.
     */
    private var orderOptions: ArrayList<SheetAlert> = arrayListOf()
    /**
     * The three modals are created once and reused. Each show call first resets its key, options
     * and delegate.
     */
    private var sheetAlertModal: SheetAlertModal = SheetAlertModal()
    private var cancelSheetModal: SheetAlertModal = SheetAlertModal()
    private var deliveriesSheetModal: SheetAlertModal = SheetAlertModal()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_center_detail)
        initData()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.action_menu, menu)
        return true
    }


    override fun onDestroy() {
        super.onDestroy()
        stopAll()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        stopAll()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.more_menu) {
            showOptions()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Key 0 sends the user's pick back through onOptionSelected to handleStatusOrder.
     */
    private fun showOptions(){
        setOptions()
        sheetAlertModal.key = 0
        sheetAlertModal.options = orderOptions
        sheetAlertModal.title = "Opciones de la orden"
        sheetAlertModal.message = "Elige una acción"
        sheetAlertModal.delegate = this
        sheetAlertModal.show(supportFragmentManager, "SheetAlertModal")
    }

    private fun setOptions(){
        // Cleared first so that opening the menu again does not duplicate entries.
        orderOptions.clear()
        // Each status option's tag is its status id. For example, picking a status with id 2 later
        // calls setNewStatus(2, 0).
        val statusList = OrdersCenterHelper.getOrderStatusForStatus(order.id_estado)
        statusList.forEach {
            orderOptions.add(SheetAlert(it.status, it.id, SheetType.DEFAULT))
        }
        orderOptions.add(SheetAlert("Llamar al cliente", 100, SheetType.DEFAULT))
        orderOptions.add(SheetAlert("Cancelar orden", -1, SheetType.DESTRUCTIVE))
        orderOptions.add(SheetAlert("Cancelar", 0, SheetType.CANCEL))
    }

    private fun initData(){
        // The cast throws if the extra is missing or is not an OrderCenter, so the launcher must
        // always supply it.
        order = intent.getSerializableExtra("ORDER_CENTER_KEY") as OrderCenter
        isDelivery = intent.getBooleanExtra("IS_DELIVERY_KEY", false)
        loadOrder()
    }

    private fun loadOrder(){
        // The dialog is dismissed at the top of the callback, so it closes on both the error and
        // success paths.
        val loading: AlertDialog? = showLoading("Cargando...")
        OrdersCenterHelper.getOrderDetail(order){error, ordenDetalle ->
            loading?.dismiss()
            // An empty error string means success. On error, no detail is rendered.
            if (error != ""){
                alert(error)
                return@getOrderDetail
            }
            // A null detail with no error leaves the list empty.
            ordenDetalle?.let {
                setAdapter(it)
            }
        }
    }

    private fun setAdapter(ordenDetalle: OrdenDetalle){
        val rv:RecyclerView = findViewById(R.id.order_center_detail_rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = OrderDetailAdapter(ordenDetalle, null, order)
    }

    /**
     * Any key other than 0 or 1 (in practice 2, from the deliveries sheet) is treated as a
     * delivery-person choice.
     */
    override fun onOptionSelected(option: SheetAlert, fromKey: Int) {
        when(fromKey){
            0 -> handleStatusOrder(option)
            1 -> handleCancelOrder(option)
            else ->  setDelivery(option)
        }
    }

    /**
     * Any tag not matched below is taken as a status id and sent with reason 0.
     */
    private fun handleStatusOrder(option: SheetAlert){
        sheetAlertModal.dismiss()
        // 3 asks for a delivery person, -1 cancels the order, 100 calls the customer
        when(option.tag){
            // Tag 0 is the "Cancelar" entry, which only closes the sheet.
            0 -> return
            3 -> showDeliveries()
            -1 -> showCancelReasons()
            100 -> makeCall()
            else -> setNewStatus(option.tag, 0)
        }
    }

    private fun handleCancelOrder(option: SheetAlert){
        cancelSheetModal.dismiss()
        if (option.tag == 0) return
        // Cancellation is sent as status 100 with the chosen reason id. For example, reason id 5
        // becomes setNewStatus(100, 5).
        setNewStatus(100, option.tag)
    }

    private fun showCancelReasons(){
        val alerts: ArrayList<SheetAlert> = arrayListOf()
        val reasons = OrdersCenterHelper.getAllReasonCancelOrder()
        reasons.forEach {
            alerts.add(SheetAlert(it.reason, it.id, SheetType.DESTRUCTIVE))
        }
        alerts.add(SheetAlert("Cancelar", 0, SheetType.CANCEL))
        cancelSheetModal.key = 1
        cancelSheetModal.options = alerts
        cancelSheetModal.title = "¿Por qué quieres cancelar orden?"
        cancelSheetModal.message = ""
        cancelSheetModal.delegate = this
        cancelSheetModal.show(supportFragmentManager, "CancelSheetModal")
    }

    private fun makeCall(){
        PhoneHelper.makeCall(this, order.telefono)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Gives PhoneHelper the permission result so it can act on the request made from makeCall.
        PhoneHelper.onRequestPermissionsResult(this, requestCode, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun showDeliveries(){
        // The sheet is built only after the deliveries arrive. The error is trimmed, so a
        // whitespace-only error counts as success.
        OrdersCenterHelper.getDeliveries { error, deliveries ->
            if (error.trim() != ""){
                alert(error)
                return@getDeliveries
            }
            val alerts: ArrayList<SheetAlert> = arrayListOf()
            deliveries.forEach {
                alerts.add(SheetAlert(it.nombre, it.id, SheetType.DEFAULT))
            }
            alerts.add(SheetAlert("Cancelar", 0, SheetType.CANCEL))
            deliveriesSheetModal.key = 2
            deliveriesSheetModal.options = alerts
            deliveriesSheetModal.title = "Elige un repartidor"
            deliveriesSheetModal.message = ""
            deliveriesSheetModal.delegate = this
            deliveriesSheetModal.show(supportFragmentManager, "deliveriesSheetModal")
        }
    }

    private fun setNewStatus(status: Int, razon: Int){
        val loading: AlertDialog? = showLoading("Cambiando estado...")
        OrdersCenterHelper.setOrderStatus(order.negocio, order.id, status, razon){error, statusUpdated ->
            loading?.dismiss()
            if (error.trim() != ""){
                alert(error)
                return@setOrderStatus
            }
            // The branch follows the status the server returned, not the one requested. A result
            // of 4 keeps this screen open while travel starts.
            when(statusUpdated){
                100 -> {alert("Esta orden ha sido cancelada"); close()}
                4 -> initTravel()
                else -> close()
            }
        }
    }

    private fun setDelivery(option: SheetAlert){
        deliveriesSheetModal.dismiss()
        // Tag 0 is the sheet's cancel entry. Otherwise the tag is the delivery person's id.
        if (option.tag == 0) return
        val loading: AlertDialog? = showLoading("Asignando...")
        OrdersCenterHelper.setDelivery(order.negocio, order.id, option.tag) { error, repartidorAsignado ->
            loading?.dismiss()
            if (error.trim() != ""){
                alert(error)
                return@setDelivery
            }
            // A false result with no error leaves the screen open and unchanged.
            if (repartidorAsignado){
              close()
            }
        }
    }

    private fun initTravel(){
        // Updates the local copy to match the status the server just confirmed.
        order.id_estado = 4
        // Builds a map search URL from the coordinates. For example, latitud 19.4 and longitud
        // -99.1 give "...query=19.4,-99.1".
        var uri: String = "https://www.google.com/maps/search/?api=1&query="
        uri += "${order.latitud},"
        uri += order.longitud.toString()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        startActivity(intent)
        // Fills the shared DeliveryOnWayHelper state before background location mode starts. For
        // example, cliente 42 gives user "user_42".
        DeliveryOnWayHelper.clave = order.clave
        DeliveryOnWayHelper.user = "user_${order.cliente}"
        DeliveryOnWayHelper.toLocation = order.location()
        SimpleLocationHelper.setBackgroundMode(this)
    }

    private fun close(){
        // stopAll is called here and also again from onDestroy once the finish completes.
        finish()
        stopAll()
    }

    private fun stopAll(){
        println("ADIOS")
        // Stops shared delivery tracking and any location updates, then drops the helper reference
        // so repeated calls do nothing further to it.
        DeliveryOnWayHelper.stopIt()
        locationHelper?.stopUpdateLocation()
        locationHelper?.stopBackgroundMode()
        locationHelper = null
    }

}
