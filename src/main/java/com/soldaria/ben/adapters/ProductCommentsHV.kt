/*
 * Binds a comments row, filling one text view's hint and text either from a SelectProductComments
 * cell or from given text.
 */
package com.soldaria.ben.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.models.SelectProductComments

class ProductCommentsHV(val view: View) : RecyclerView.ViewHolder(view) {

    fun setData(comments: SelectProductComments) {
        view.findViewById<TextView>(R.id.product_menu_comments_text).hint = comments.hint
        view.findViewById<TextView>(R.id.product_menu_comments_text).text = comments.comments
    }

    /**
     * Uses a fixed placeholder hint instead of one taken from a cell.
     */
    fun setData(text: String) {
        view.findViewById<TextView>(R.id.product_menu_comments_text).hint = "Sin comentarios"
        view.findViewById<TextView>(R.id.product_menu_comments_text).text = text
    }
}
