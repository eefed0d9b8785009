/*
 * Lets the user configure one product and saves the result to the cart, either as a new entry or
 * over an existing one. initValues reads the product, edit flag, id and index from the intent,
 * gets a ProductOrder from OrderStoreHelper, builds the option list and passes both to
 * ProductAdapter. The adapter reports back through IProductAdapter to update the totals and to
 * open the comment dialog or the flavor picker. The add button saves adapter.order and closes the
 * screen, and a flavor picked in FlavorsActivity comes back through onActivityResult.
 */
package com.soldaria.ben.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.soldaria.ben.R
import com.soldaria.ben.adapters.IProductAdapter
import com.soldaria.ben.adapters.ProductAdapter
import com.soldaria.ben.global.EditTextDialog
import com.soldaria.ben.helpers.OrderStoreHelper
import com.soldaria.ben.models.Product
import com.soldaria.ben.models.ProductOrder
import com.soldaria.ben.models.SelectProduct
import com.soldaria.ben.models.getSelectProductAtIndex
import com.soldaria.ben.utils.asCurrency
import kotlinx.android.synthetic.main.activity_product.*

class ProductActivity : AppCompatActivity(), IProductAdapter {

    private lateinit var menu : List<SelectProduct>
    private lateinit var product: Product
    private lateinit var adapter: ProductAdapter
    private var index: Int = 0
    private var isEdit : Boolean = false
    private var id: Int = 0
    // Assigned in initValues from OrderStoreHelper, either as the stored order being edited or as
    // a new one.
    private lateinit var order: ProductOrder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)
        initValues()
        setTargets()
    }

    override fun onTotalChanged(total: Double, oldTotal: Double, hasPromotion: Boolean) {
        ap_old_total.text = oldTotal.asCurrency()
        // The new total is recomputed from adapter.order, not taken from the total parameter, and
        // the edit flag is passed on to getTotal.
        ap_new_total.text = adapter.order.getTotal(true, isEdit).asCurrency()
        // The struck-through old price shows only when a promotion applies, and INVISIBLE keeps
        // its layout space so the new total does not move.
        if (hasPromotion) {
            ap_old_total.visibility = View.VISIBLE
        } else {
            ap_old_total.visibility = View.INVISIBLE
        }
    }

    override fun onSizeChanged(price: Double) {}

    override fun onCommentsClick(comments: String, position: Int) {
        val dialog = EditTextDialog.newInstance(
            title = "Agrega",
            msg = "Comentarios",
            input = comments,
            mandatory = true
        )
        // The dialog text is read when OK is pressed and written back to the row at position.
        dialog.setOnOk { adapter.updateComments(dialog.editText.text.toString(), position) }
        dialog.show(supportFragmentManager, "edit")
    }

    override fun onCombineClick() {
        val intent = Intent(this, FlavorsActivity::class.java)
        intent.putExtra("ORDER_KEY", order)
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1)
    }

    private fun initValues() {
        product = intent.getSerializableExtra("PRODUCT_KEY") as Product
        isEdit = intent.getBooleanExtra("IS_EDIT_KEY", false)
        id = intent.getIntExtra("ID_KEY", 0)
        index = intent.getIntExtra("PRODUCT_INDEX_KEY", 0)
        supportActionBar?.title = product.getTitleNameAtIndex(index)
        if (isEdit) {
            val editOrder = OrderStoreHelper.getEditOrderForStore(product, id)
            // With no stored order for this id the screen closes, and return skips building the
            // list.
            if (editOrder == null) {
                finish()
                return
            } else {
                order = editOrder
                app_title_action.text = "EDITAR CARRITO"
            }
        } else {
            order = OrderStoreHelper.getNewOrderForStore(product, index)
        }
        val quantity = order.quantity
        // Quantity and comments come from the order, so an edited entry reopens with its earlier
        // values.
        menu = product.getSelectProductAtIndex(index, quantity, order.comments)

        product_rv.layoutManager = LinearLayoutManager(this)
        adapter = ProductAdapter(order, index, menu)
        // The delegate is set before getTotals runs, so any callback from it reaches this
        // activity.
        adapter.delegate = this
        adapter.getTotals()
        product_rv.adapter = adapter
        // The flag is added to the existing paint flags, so the old total is always drawn struck
        // through.
        ap_old_total.paintFlags = ap_old_total.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

    }

    private fun setTargets() {
        ap_add_to_cart.setOnClickListener {
            if (isEdit) {
                // Editing replaces the stored entry, while a new order is added to the cart
                // together with its product.
                OrderStoreHelper.updateProductOrder(adapter.order)
            } else {
                OrderStoreHelper.addProductToCart(product = product, order = adapter.order)
            }
            finish()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing result intent or extra becomes -1, and that value is still passed to
                // setCombine.
                val flavor = data?.getIntExtra("COMBINE_KEY", -1) ?: -1
                adapter.setCombine(flavor)
            }
        }
    }

}
