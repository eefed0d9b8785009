/*
 * Fills a CarouselView with one page per Promotion and handles taps on those pages. setData stores
 * the list, sets the page count and attaches viewListener, which inflates promo_view for a page
 * index and fills it from promotions at that index. A tap looks up the promotion's store, opens
 * StoreProducts for it and then reports the click through StoresService. Promotions without a main
 * image get a gradient background from getColor instead.
 */
package com.soldaria.ben.adapters

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ViewListener
import com.soldaria.ben.R
import com.soldaria.ben.activities.StoreProducts
import com.soldaria.ben.helpers.StoresHelper
import com.soldaria.ben.models.Promotion
import com.soldaria.ben.services.FlagResponse
import com.soldaria.ben.services.ServiceBuilder
import com.soldaria.ben.services.StoresService
import com.soldaria.ben.utils.showWarningAlert


import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CarouselPromoView(
    val view: View
) : RecyclerView.ViewHolder(view) {
    /**
     * Read by viewListener for every page, so it must hold the list that setData passes to the
     * carousel.
     */
    private var promotions : ArrayList<Promotion> = arrayListOf()
    /**
     * it is the page index, in the range 0 until pageCount.
     */
    private var viewListener = ViewListener{
        val customView = LayoutInflater.from(view.context).inflate(R.layout.promo_view, null, false)
        // With a main image the large version is loaded; otherwise the image view gets a gradient
        // picked by the same page index.
        if(promotions[it].imagen != null){
            Picasso.get().load(promotions[it].imagen!!.imagen_lg).into(customView.findViewById(R.id.promo_image) as ImageView)
        } else{
            (customView.findViewById(R.id.promo_image) as ImageView).setBackground(getColor(it))
        }
        // A store with no images loads nothing here.
        Picasso.get().load(promotions[it].imagenes.firstOrNull()?.imagen_sm).into(customView.findViewById(R.id.promo_store_image) as ImageView)
        (customView.findViewById(R.id.promo_title) as TextView).text = promotions[it].titulo
        (customView.findViewById(R.id.promo_store_name) as TextView).text = promotions[it].nombre
        (customView.findViewById(R.id.promo_text_info) as TextView).text = promotions[it].info
        customView
    }
    fun setData(promotions: ArrayList<Promotion>){
        // Assigned before pageCount is set so that pages are built from the new list.
        this.promotions = promotions
        (view.findViewById(R.id.carouselView) as CarouselView).apply {
            pageCount = promotions.size
            setViewListener(viewListener)
            setImageClickListener{
                val promo = promotions[it]
                // The store is found from the promotion's centro and negocio; when none is found a
                // warning is shown and neither navigation nor the click report happens.
                val store = StoresHelper.getStoreByIDS(promo.centro, promo.negocio)
                if(store == null){
                    view.context.showWarningAlert("Este negocio no se encuentra disponible en tu zona en este momento")
                    return@setImageClickListener
                }
                val productsIntent = Intent(view.context, StoreProducts::class.java)
                productsIntent.putExtra("STORE_KEY", store)
                view.context.startActivity(productsIntent)

                // The click is reported after StoreProducts is started; both callbacks are empty,
                // so neither success nor failure changes anything on screen.
                ServiceBuilder.buildService(StoresService::class.java).incrementClickPromotion(promo.centro, promo.difusion, promo.id, "d").enqueue(object :
                    Callback<FlagResponse> {
                    override fun onFailure(call: Call<FlagResponse>, t: Throwable) {
                    }
                    override fun onResponse(
                        call: Call<FlagResponse>,
                        response: Response<FlagResponse>
                    ) {
                    }
                })
            }
        }
    }
    // Gradient background picked by index, cycling through the palette
    private fun getColor(indice: Int) : GradientDrawable {
        // Start colors of the gradient; each one pairs with the end color at the same position in
        // listaColoresFinales, so both lists need the same length.
        val listaColores = arrayListOf("#3494E6","#EC6EAD","#E1BC4F","#8741F3","#3DCC73","#F853F8")
        val listaColoresFinales = arrayListOf("#1D65A3","#A64C79","#B89632","#641BD5","#2C9855","#E32EE3")
        var iterador = indice
        if(iterador >= listaColores.size){
            // Wraps the index into the palette: with 6 colors, index 7 gives 7 - (7/6)*6 = 1, and
            // index 12 gives 0.
            iterador -= ((iterador/listaColores.size)*listaColores.size)
        }
        val vector = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(Color.parseColor(listaColores[iterador]), Color.parseColor(listaColoresFinales[iterador]))
        )
        // Rounds the gradient's corners by 12 pixels.
        vector.cornerRadius = 12f
        return vector
    }
}
