/*
 * Lets the user pick a flavor to combine with an ordered product and returns the choice to the
 * calling screen. The order arrives serialized in the intent, its current combination preselects a
 * row, and a tap sends the flavor back as the result.
 */
package com.soldaria.ben.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.soldaria.ben.R
import com.soldaria.ben.adapters.FlavorsAdapter
import com.soldaria.ben.adapters.IFlavor
import com.soldaria.ben.models.ProductOrder
import kotlinx.android.synthetic.main.activity_flavors.*

class FlavorsActivity : AppCompatActivity(), IFlavor {

    private lateinit var adapter: FlavorsAdapter
    private lateinit var order: ProductOrder
    private var flavor = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flavors)

        initData()
    }

    private fun initData() {

        supportActionBar?.let {
            it.title = "Combinar con"
        }

        // The cast throws if ORDER_KEY is missing or holds another type.
        order = intent.getSerializableExtra("ORDER_KEY") as ProductOrder
        flavor = order.combine

        val product = order.producto
        val selected = order.sabor

        val flavors = product.getFlavors(selected, order.size)
        adapter = FlavorsAdapter(flavors, flavor)
        adapter.delegate = this

        flavors_rv.layoutManager = LinearLayoutManager(this)
        flavors_rv.adapter = adapter
    }

    // The parameter shadows the field, so the tapped value is what goes back under COMBINE_KEY,
    // while the field only seeded the adapter.
    override fun onFlavorSelected(flavor: Int) {
        val intent = Intent()
        intent.putExtra("COMBINE_KEY", flavor)
        setResult(RESULT_OK, intent)
        finish()
    }

}
