/*
 * Declares the store endpoints: stores near a point, one store's products, and a click count on a
 * promotion. The coordinates go as query parameters, and every other value goes as a path segment.
 */
package com.soldaria.ben.services

import com.soldaria.ben.models.HomeData
import com.soldaria.ben.models.Product
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface StoresService {

    /**
     * CenterTest calls this with Host's position to see each store's availability as a customer
     * would.
     */
    @GET("out/stores/near_stores")
    fun getNearStores(@Query("latitud") lat: Double, @Query("longitud") lng: Double): Call<HomeData>

    @GET("out/stores/products/{centro}/{negocio}")
    fun getProductsStore(@Path("centro") centro: Int, @Path("negocio") negocio: Int): Call<List<Product>>

    /**
     * The source String is placed in the path, and Retrofit URL-encodes it by default.
     */
    @GET("out/stores/promotion_click/{centro}/{difusion}/{id}/{source}")
    fun incrementClickPromotion(
        @Path("centro") centro: Int,
        @Path("difusion") difusion: Int,
        @Path("id") id: Int,
        @Path("source") source: String
    ): Call<FlagResponse>
}
