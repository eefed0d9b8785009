/*
 * Callbacks through which listeners receive home data, store lists, error messages and
 * fetch-in-progress changes.
 */
package com.soldaria.ben.helpers

import com.soldaria.ben.models.HomeData
import com.soldaria.ben.models.StoresData

interface StoresDelegate {
    fun onHomeFetched(homeData: HomeData)
    fun onStoresFetched(storesData: StoresData)
    fun onErrorFetchingStores(msg: String)
    fun onFetchingStores(isFetching: Boolean)

}
