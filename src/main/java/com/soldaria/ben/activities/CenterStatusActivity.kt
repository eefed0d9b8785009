/*
 * Shows switches for the service as a whole and for each store, each group followed by a footer
 * note. The status is fetched once in onCreate through CenterHelper and turned into SettingsCell
 * rows. Toggles come back through the ISettingsAdapter callback, which uses the row's position to
 * choose between the service-wide call and a store call.
 */
package com.soldaria.ben.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.soldaria.ben.R
import com.soldaria.ben.adapters.ISettingsAdapter
import com.soldaria.ben.adapters.SettingsAdapter
import com.soldaria.ben.adapters.SettingsCell
import com.soldaria.ben.adapters.SettingsType
import com.soldaria.ben.helpers.CenterHelper
import com.soldaria.ben.helpers.StatusStores
import com.soldaria.ben.utils.alert
import kotlinx.android.synthetic.main.activity_center_status.*

class CenterStatusActivity : AppCompatActivity(), ISettingsAdapter {

    private lateinit var adapter: SettingsAdapter
    // This maps a row's position back to a store id and stays null until the first successful
    // fetch.
    private var statusStores: StatusStores? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_center_status)

        getStatusStores()
    }

    private fun getStatusStores() {
        // Any error text other than an empty string shows an alert, and a success with a null
        // status builds no list.
        CenterHelper.getStatusStore { error, status ->
            if(error != "") {
                alert(error)
            } else {
                status?.let {
                    setCells(it)
                }
            }
        }
    }

    private fun setCells(status: StatusStores) {

        val cells = arrayListOf<SettingsCell>()
        cells.add(SettingsCell(SettingsType.SWITCH, "Servicio Activo", status.enlinea, -1))
        cells.add(SettingsCell(SettingsType.FOOTER, "Si el servicio no está activo. no se podrá recibir pedidos de ninguno de tus negocios.", "", -1))

        // Each store switch uses its index in negocios as its position, so the third store gets 2,
        // while the global switch and the footers use -1.
        status.negocios.forEachIndexed { index, store ->
            cells.add(SettingsCell(SettingsType.SWITCH, store.nombre, store.disponible, index))
        }
        cells.add(SettingsCell(SettingsType.FOOTER, "Si algún negocio está marcado como no disponible, este será invisible para los usuarios.", "", -1))

        cea_rv.layoutManager = LinearLayoutManager(this)
        adapter = SettingsAdapter(cells)
        cea_rv.adapter = adapter
        adapter.delegate = this
        statusStores = status
    }

    override fun onSwitchToggle(settingsCell: SettingsCell) {

        // Position -1 marks the global switch. Only the error of each call is used, and the
        // returned status is never applied to the list or to statusStores.
        if(settingsCell.position == -1) {
            CenterHelper.toggleStatus { error, status ->
                if(error != "") {
                    alert(error)
                }
            }
            return
        }

        if (statusStores == null) {
            println("ES NULO")
            return
        }

        CenterHelper.toggleStatusStore(statusStores!!.negocios[settingsCell.position].id) { error, status ->
            if(error != "") {
                alert(error)
            }
        }
    }

}
