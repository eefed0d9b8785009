/*
 * Lists the user's saved addresses and, unless started in silent mode, offers an add button that
 * opens the map screen. The IS_SILENT flag is read in onCreate, before the options menu is built,
 * and is also passed to the adapter.
 */
package com.soldaria.ben.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.soldaria.ben.R
import com.soldaria.ben.adapters.PlacesAdapter
import com.soldaria.ben.helpers.UserHelper
import kotlinx.android.synthetic.main.activity_locations.*

class LocationsActivity : AppCompatActivity() {

    private var isSilent = false
    private lateinit var adapter: PlacesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locations)

        initData()
    }

    private fun initData() {
        isSilent = intent.getBooleanExtra("IS_SILENT", false)

        adapter = PlacesAdapter(UserHelper.getAddress(), isSilent)
        al_places_rv.layoutManager = LinearLayoutManager(this)
        al_places_rv.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // In silent mode no menu is inflated, so the add button never appears.
        if (!isSilent) {
            menuInflater.inflate(R.menu.add_menu, menu)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item other than the add button is left to the default handling.
        if (item.itemId != R.id.add_button) return super.onOptionsItemSelected(item)

        openMap()

        return true
    }

    private fun openMap() {
        // This screen finishes once the map opens, so going back from the map skips it.
        val intent = Intent(this, MapPlaceActivity::class.java)
        startActivity(intent)
        finish()
    }

}
