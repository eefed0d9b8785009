/*
 * Shows the cart of the single store passed in the intent, lets the user edit per-line comments,
 * and submits the order through a chain of steps. A tap runs canSendOrder, then validateDistance,
 * then checkAddress, which may go through setCurrentAddressAndSendOrder, and ends in sendOrder, a
 * Retrofit call. isSendingOrder blocks the chain from restarting while it is running, and alert
 * holds the loading dialog of the current step so later callbacks can dismiss it. The activity
 * also serves as delegate for login, the faraway modal and store fetching, and updateAddress looks
 * the store up again whenever the delivery place changes.
 */
package com.soldaria.ben.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldaria.ben.R
import com.soldaria.ben.adapters.IOrderAdapter
import com.soldaria.ben.adapters.OrderAdapter
import com.soldaria.ben.global.EditTextDialog
import com.soldaria.ben.helpers.IUsuarioLogin
import com.soldaria.ben.helpers.OrderLocationHelper
import com.soldaria.ben.helpers.OrderStoreHelper
import com.soldaria.ben.helpers.StoresDelegate
import com.soldaria.ben.helpers.StoresHelper
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.modals.FarawayModal
import com.soldaria.ben.modals.IFarawayModal
import com.soldaria.ben.models.HomeData
import com.soldaria.ben.models.Store
import com.soldaria.ben.models.StoresData
import com.soldaria.ben.services.OrderResponse
import com.soldaria.ben.services.OrderService
import com.soldaria.ben.services.ServiceBuilder
import com.soldaria.ben.utils.alert
import com.soldaria.ben.utils.asCurrency
import com.soldaria.ben.utils.showErrorAlert
import com.soldaria.ben.utils.showLoading
import com.soldaria.ben.utils.showSuccessAlert
import com.soldaria.ben.utils.showWarningAlert
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SendOrderActivity: AppCompatActivity(), IOrderAdapter, IFarawayModal, IUsuarioLogin, StoresDelegate {

    /**
     * Set from the intent in initData, then swapped for fresh copies from StoresHelper in
     * canSendOrder and updateAddress, so the adapter and order params always use the latest
     * lookup.
     */
    private lateinit var store: Store
    private lateinit var adapter: OrderAdapter
    /**
     * Each step overwrites this with its own loading dialog, so only the most recent one can still
     * be dismissed from here.
     */
    private var alert: AlertDialog? = null
    /**
     * Set to true once validateDistance starts and cleared on every exit path; while it is true,
     * further taps return early in validateDistance.
     */
    private var isSendingOrder = false
    /**
     * The last delivery address for which the store was found, used by updateAddress to go back to
     * it when a new place has no such store.
     */
    private var lastDireccion = OrderLocationHelper.currentAddress
    /**
     * Kept apart from alert so the store-fetching dialog does not replace the order-step dialog.
     */
    private var loading: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_order)
        initData()
        setTargets()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the list each time the screen returns. onCreate already called setData through
        // initData, so the first display builds the adapter twice.
        setData()
    }

    private fun initData() {
        // The cast throws if STORE_KEY is missing or is not a Store, so callers must always supply
        // it.
        store = intent.getSerializableExtra("STORE_KEY") as Store
        findViewById<RecyclerView>(R.id.so_products_rv).apply {
            layoutManager = LinearLayoutManager(this@SendOrderActivity)
        }
        setData()
    }

    private fun setData() {
        // A new adapter is built from the order cells OrderStoreHelper holds for this store,
        // replacing any earlier adapter.
        adapter = OrderAdapter(
            OrderStoreHelper.getOrderCellsFromStore(store),
            store
        )
        adapter.delegate = this
        findViewById<RecyclerView>(R.id.so_products_rv).adapter = adapter
        findViewById<Button>(R.id.so_button).text = "ENVIAR ORDEN ${OrderStoreHelper.getTotalOrderFromStore(store).total.asCurrency()}"
    }

    /**
     * The adapter calls this when quantities change, so the button label stays current without
     * rebuilding the list.
     */
    override fun onTotalChanged(total: Double) {
        findViewById<Button>(R.id.so_button).text = "ENVIAR ORDEN ${total.asCurrency()}"
    }

    private fun setTargets() {
        findViewById<Button>(R.id.so_button).setOnClickListener {
            canSendOrder()
        }
    }

    private fun canSendOrder() {
        try {
            // An invalid user goes to login and the chain stops. onUserLogin only clears the
            // delegate, so the user has to tap again afterward.
            if (UserHelper.user.isValid().not()) {
                openRegister()
                return
            }
            val store =
                StoresHelper.getStoreByIDS(store.id_centro, store.id) ?: run {
                    showWarningAlert("El negocio  no está disponible para el punto de entrega actual")
                    return
                }
            this.store = store
            setData()
            val error = OrderStoreHelper.getCanSendOrder(store)
            // An empty string means the order may be sent. Any other text is shown to the user and
            // stops the chain.
            if (error != "") {
                alert(
                error
                )
            } else {
                validateDistance()
            }
        } catch (e: Exception) {
            showErrorAlert("Error al enviar orden, asegúarte de tener acceso a internet y vuelve a intentar")
        }
    }

    private fun openRegister() {
        UserHelper.sendDelegate = this
        val intent = Intent(this, LoginAction::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun validateDistance() {
        try {
            if (isSendingOrder) return
            isSendingOrder = true
            alert = this.showLoading( "Validando orden...")
            OrderLocationHelper.getDistanceFromOrderLocation(this) { distance ->
                if (distance > 120) {
                    alert?.dismiss()
                    isSendingOrder = false
                    val modal = FarawayModal()
                    modal.placeName = OrderLocationHelper.currentAddress!!.nombre
                    modal.delegate = this
                    modal.show(supportFragmentManager, "FarawayModal")
                } else {
                    alert?.dismiss()
                    checkAddress()
                }
            }
        } catch (e: Exception) {
            isSendingOrder = false
            alert?.dismiss()
            showErrorAlert("Error al enviar orden, asegúarte de tener acceso a internet y vuelve a intentar")
        }
    }

    private fun checkAddress() {
        try {
            val direccion = OrderLocationHelper.currentAddress!!
            // A positive id is taken as a saved address and sent at once. An id of zero or less
            // first asks the user for delivery references.
            if (direccion.id > 0) {
                sendOrder()
            } else {
                // ask for details
                val dialog = EditTextDialog.newInstance(
                    "Escribe algunas referencias del lugar de entrega",
                    "Referencias",
                    "",
                    true,
                    30
                )
                dialog.setOnOk {
                    val references = dialog.editText.text.toString()
                    setCurrentAddressAndSendOrder(references)
                }
                dialog.setOnCancel {
                    // The guard stays true while the dialog is open, so cancelling is the only way
                    // out that releases it here.
                    isSendingOrder = false
                }
                dialog.show(supportFragmentManager, "edit")
            }
        } catch (e:Exception) {
            isSendingOrder = false
            alert?.dismiss()
            showErrorAlert("Error al enviar orden, asegúarte de tener acceso a internet y vuelve a intentar")
        }
    }

    /**
     * Saves the references onto the current address and sends the order only from the update
     * callback, after the helper finishes.
     */
    private fun setCurrentAddressAndSendOrder(references: String) {
        try {
            isSendingOrder = true
            alert = showLoading("Actualizando ubicación...")
            OrderLocationHelper.updateCurrentAddress(this, references) {
                alert?.dismiss()
                sendOrder()
            }
        } catch (e: Exception) {
            isSendingOrder = false
            alert?.dismiss()
            showErrorAlert("Error al enviar orden, asegúarte de tener acceso a internet y vuelve a intentar")
        }
    }

    private fun sendOrder() {
        try {
            // The check runs again because the cart or address may have changed while a modal or
            // dialog was open. onContinue also enters here directly.
            val error = OrderStoreHelper.getCanSendOrder(store)
            if (error != "") {
                isSendingOrder = false
                alert(error)
                return
            }
            isSendingOrder = true
            alert = showLoading("Enviando orden...")
            val service = ServiceBuilder.buildService(OrderService::class.java)
            service.requestOrder(OrderStoreHelper.getOrderParams(store)).enqueue(
                object : Callback<OrderResponse> {
                    override fun onResponse(
                        call: Call<OrderResponse>,
                        response: Response<OrderResponse>
                    ) {
                        alert?.dismiss()
                        if (response.isSuccessful) {
                            isSendingOrder = false
                            // A successful HTTP response can still carry no body, which shows a
                            // generic error. If both message and orden are present, both alerts
                            // are shown.
                            val data = response.body() ?: run {
                                showErrorAlert("Error al enviar orden")
                                return
                            }
                            data.message?.let { showErrorAlert(it) }
                            data.orden?.let {
                                // The store's cart is cleared only when the server returns an
                                // order. The user then leaves after confirming the success alert.
                                OrderStoreHelper.resetOrderForStore(store)
                                showSuccessAlert("Orden enviada con éxito") {
                                    closeActivity()
                                }
                            }
                        } else {
                            isSendingOrder = false
                            // A non-2xx status shows the HTTP reason phrase from Retrofit.
                            showErrorAlert(response.message())
                        }
                    }
                    override fun onFailure(call: Call<OrderResponse>, t: Throwable) {
                        isSendingOrder = false
                        alert?.dismiss()
                        showErrorAlert("Error al enviar orden, asegúarte de tener acceso a internet y vuelve a intentar")
                    }
                }
            )
        } catch (e: Exception) {
            isSendingOrder = false
            alert?.dismiss()
            showErrorAlert("Error al enviar orden, asegúarte de tener acceso a internet y vuelve a intentar.")
        }
    }

    fun closeActivity() {
        val intent = Intent(this@SendOrderActivity, MainBen::class.java)
        intent.putExtra("OPEN_ORDERS", true)
        // Clearing the task leaves MainBen as the only activity, so the back button cannot return
        // to this sent order.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    //OrderAdapterDelegate
    override fun onCommentsClick(comments: String, position: Int) {
        // The dialog opens prefilled with the line's current comment, and OK writes the edited
        // text back to the adapter row at that position.
        val dialog = EditTextDialog.newInstance("Agrega un comentario", "Comentarios", comments, true)
        dialog.setOnOk {
            adapter.updateComments(dialog.editText.text.toString(), position)
        }
        dialog.show(supportFragmentManager, "edit")
    }

    //FarawayModal
    override fun onContinue() {
        sendOrder()
    }

    /**
     * Nothing to undo here, because validateDistance already cleared the guard and dismissed the
     * dialog before showing the modal.
     */
    override fun onCancel() {}

    //ActivityCompat
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Forwards permission results to the location helper, if one exists.
        OrderLocationHelper.location?.onRequestPermissionsResult(requestCode, grantResults)
    }

    //Usuario login
    override fun onUserLogin() {
        UserHelper.sendDelegate = null
    }

    override fun onPlaceClick() {
        // Registers for store fetches before opening the place picker in silent mode, so results
        // for the newly chosen place come back to updateAddress.
        StoresHelper.addListener(this)
        val intent = Intent(this, LocationsActivity::class.java)
        intent.putExtra("IS_SILENT", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    //Stores
    override fun onStoresFetched(storesData: StoresData) {
        updateAddress()
    }

    override fun onHomeFetched(homeData: HomeData) {
        updateAddress()
    }

    override fun onFetchingStores(isFetching: Boolean) {
        if (isFetching) {
            // When fetching ends, the dialog is dismissed and the listener removed, so each
            // registration covers one fetch cycle.
            loading = showLoading("Actualizando")
        } else {
            loading?.dismiss()
            StoresHelper.removeListener(this)
        }
    }

    override fun onErrorFetchingStores(msg: String) {
        alert(msg, "Reintentar") {
            // Retry asks for stores near the current address again; the listener is still
            // registered at this point.
            StoresHelper.getNearStores(OrderLocationHelper.currentAddress!!.location())
        }
    }

    private fun updateAddress() {
        // check for merchant faraway
        val updatedStore = StoresHelper.getStoreByIDS(store.id_centro, store.id)
        // Finding the store means it serves the new place, so that address becomes the fallback
        // and the list is rebuilt with the updated store data.
        if (updatedStore != null) {
            lastDireccion = OrderLocationHelper.currentAddress!!
            store = updatedStore
            // update items order
            setData()
        } else {
            alert("El negocio no está disponible para el lugar de entrega (${OrderLocationHelper.currentAddress?.nombre})") {
                // After the user closes the alert, the activity listens again and sets the address
                // back to the last one that worked.
                if (lastDireccion != null) {
                    // let's try again
                    StoresHelper.addListener(this)
                    OrderLocationHelper.setNewAddress(lastDireccion!!)
                }
            }
        }

    }
}
