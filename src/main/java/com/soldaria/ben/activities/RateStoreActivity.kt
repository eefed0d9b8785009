/*
 * Lets the user rate the store of one order. The order arrives serialized in the intent, any
 * earlier rating and comments are shown for editing, and the send button posts the stars and text
 * through OrderService. A loading dialog covers the request, and the screen closes only when the
 * reply is successful and flagged.
 */
package com.soldaria.ben.activities

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.soldaria.ben.R
import com.soldaria.ben.models.Order
import com.soldaria.ben.services.FlagResponse
import com.soldaria.ben.services.OrderService
import com.soldaria.ben.services.ServiceBuilder
import com.soldaria.ben.utils.showErrorAlert
import com.soldaria.ben.utils.showLoading
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RateStoreActivity : AppCompatActivity() {

    /**
     * Set in initData from the intent before the send button is wired, so sendRating can always
     * read it.
     */
    private lateinit var order: Order

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_store)
        initData()

    }

    private fun initData() {
        // The cast throws if ORDER_KEY is absent or holds another type, which stops onCreate.
        order = intent.getSerializableExtra("ORDER_KEY") as Order

        // Prefills the bar and the comments from an existing rating, so the user edits it rather
        // than starting blank.
        if (order.calificacion != null) {
            findViewById<RatingBar>(R.id.rv_store_rating).rating = order.calificacion!!.rating.toFloat()
            findViewById<EditText>(R.id.rv_store_comments).setText(order.calificacion!!.comentarios)
        }

        // show the store name and wire the send button
        findViewById<TextView>(R.id.rv_store_name).text = order.o_negocio.nombre
        findViewById<Button>(R.id.rv_btn_send).setOnClickListener {
            sendRating()

        }

    }

    private fun sendRating() {
        var rating = findViewById<RatingBar>(R.id.rv_store_rating).rating
        // Ratings below one are raised to one: 0 or 0.5 stars is sent as 1, while 3.5 is sent
        // unchanged.
        rating = if(rating > 1) rating else 1F
        // mostrar loading
        val progress = showLoading("Enviando...")

        val orderService = ServiceBuilder.buildService(OrderService::class.java)

        // The centro, negocio and id fields of the order identify what is rated. The comments are
        // sent exactly as typed, without trimming.
        orderService.rateStore(
            order.centro,
            order.negocio,
            order.id,
            rating,
            findViewById<EditText>(R.id.rv_store_comments).text.toString()
        ).enqueue(
            object : Callback<FlagResponse> {
                // Retrofit calls this for any HTTP reply, error statuses included, so the screen
                // closes only when the server took the rating; otherwise the user can send again.
                override fun onResponse(call: Call<FlagResponse>, response: Response<FlagResponse>) {
                    progress?.dismiss()
                    if (response.isSuccessful && response.body()?.flag == true) finish()
                    else this@RateStoreActivity.showErrorAlert(response.body()?.error ?: "Error al enviar califiación")
                }

                // Retrofit calls this when no usable HTTP reply arrives, such as on a network
                // failure. The dialog closes and a fixed message is shown, leaving the screen open
                // so the user can retry.
                override fun onFailure(call: Call<FlagResponse>, t: Throwable) {
                    progress?.dismiss()
                    this@RateStoreActivity.showErrorAlert("Error al enviar califiación")
                }

            }
        )

    }


}
