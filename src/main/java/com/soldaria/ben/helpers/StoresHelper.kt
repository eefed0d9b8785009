/*
 * Caches the last nearby-stores response in one process-wide object and passes it to registered
 * listeners. getNearStores starts with delegateOnFetching(true) and enqueues a Retrofit call. Its
 * callback either caches and broadcasts the result through delegateStores or reports an error, and
 * both callback paths end with delegateOnFetching(false). The getters read the cache, which stays
 * empty until a response is stored.
 */
package com.soldaria.ben.helpers

import android.location.Location
import android.util.Log
import com.soldaria.ben.models.HomeData
import com.soldaria.ben.models.Store
import com.soldaria.ben.models.StoreTypes
import com.soldaria.ben.models.StoresData
import com.soldaria.ben.services.ServiceBuilder
import com.soldaria.ben.services.StoresService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object StoresHelper {

    private var stores: List<Store> = listOf()
    private var homeData: HomeData = HomeData(
            tipos_negocio = ArrayList(),
            promociones = ArrayList(),
            negocios = ArrayList()
    )
    /**
     * Listeners are notified in list order; removing before adding keeps each listener in the list
     * only once and moves it to the end.
     */
    private val delegates = ArrayList<StoresDelegate>()

    private var storesData: StoresData = StoresData(ArrayList(), ArrayList())

    fun addListener(listener: StoresDelegate) {
        removeListener(listener)
        delegates.add(listener)
    }

    fun removeListener(listener: StoresDelegate) {
        delegates.remove(listener)
    }

    fun getNearStores(location: Location) {
        val currentAddress = OrderLocationHelper.currentAddress
        // Without a current address no request is sent: listeners get empty StoresData, no
        // fetching or error callbacks are made, and the cache is left unchanged.
        if (currentAddress == null) {
            delegates.forEach {it.onStoresFetched(StoresData(ArrayList(), ArrayList()))}
            return
        }

        delegateOnFetching(true)

        val service = ServiceBuilder.buildService(StoresService::class.java)
        service.getNearStores(location.latitude, location.longitude).enqueue(object : Callback<HomeData> {
            override fun onFailure(call: Call<HomeData>, t: Throwable) {
                Log.d("STORESHELPER", "Error al cargar negocios cercanos, asegúrate de tener acceso a internet y vuelve a intentar." + t.localizedMessage)
                delegateOnError()
                delegateOnFetching(false)
            }

            override fun onResponse(call: Call<HomeData>, response: Response<HomeData>) {
                // A successful response with a null body notifies nobody and leaves the cache
                // unchanged, but the fetching flag is still cleared below.
                if (response.isSuccessful)
                    response.body()?.let { delegateStores(it) }
                else {
                    Log.d("STORESHELPER", response.message())
                    delegateOnError()
                }

                delegateOnFetching(false)
            }

        })

    }

    fun getCurrentStoresData() = storesData
    fun getCurrentHome() = homeData

    fun getStoreType(storeType: Int): StoreTypes? = homeData.tipos_negocio.find { it.id == storeType }

    /**
     * All three cached values are replaced before any listener is called, so getters read inside
     * the callbacks return the new data; each listener gets onStoresFetched and then
     * onHomeFetched.
     */
    fun delegateStores(home: HomeData) {
        stores = home.negocios
        homeData = home
        storesData = StoresData(home.promociones, home.negocios)
        delegates.forEach {
            it.onStoresFetched(storesData)
            it.onHomeFetched(home)
        }
    }

    internal fun delegateOnFetching(isFetching: Boolean) {
        delegates.forEach {
            it.onFetchingStores(isFetching)
        }
    }

    internal fun delegateOnError() {
        delegates.forEach {
            it.onErrorFetchingStores("Error al cargar negocios cercanos, asegúrate de tener acceso a internet y vuelve a intentar.")
        }
    }

    /**
     * Both id_centro and id must match; the result is null when nothing matches, for example
     * before any successful fetch.
     */
    fun getStoreByIDS(centro: Int, store: Int) = stores.firstOrNull { it.id_centro == centro && it.id == store }
}
