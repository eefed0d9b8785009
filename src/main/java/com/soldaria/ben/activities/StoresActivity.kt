/*
 * Lists the businesses of one store type, chosen by the ID_STORE_TYPE intent extra. createViews
 * looks the type up through StoresHelper and closes the screen when none is found. Otherwise it
 * wraps each entry of negocios as a STORE cell for StoresAdapter and uses the type's nombre as the
 * screen title.
 */
package com.soldaria.ben.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldaria.ben.R
import com.soldaria.ben.adapters.StoresAdapter
import com.soldaria.ben.helpers.StoresHelper
import com.soldaria.ben.models.StoresModel
import com.soldaria.ben.models.StoresTypeCell

class StoresActivity : AppCompatActivity() {

    private lateinit var adapter: StoresAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stores)

        createViews()
    }

    private fun createViews() {
        // Without the extra, the lookup uses id 0.
        val storeTypeId = intent.getIntExtra("ID_STORE_TYPE", 0)

        findViewById<RecyclerView>(R.id.stores_rv).layoutManager =
            LinearLayoutManager(this)

        val storeType = StoresHelper.getStoreType(storeTypeId)

        // finish() does not end this method, so the return is what keeps the code below from
        // reading a null type.
        if (storeType == null) {
            finish()
            return
        }

        val stores = ArrayList<StoresModel>()
        storeType.negocios.forEach {
            stores.add(StoresModel(StoresTypeCell.STORE, it))
        }

        adapter = StoresAdapter(stores)
        findViewById<RecyclerView>(R.id.stores_rv).adapter =
            adapter

        title = storeType.nombre
    }

}
