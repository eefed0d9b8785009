/*
 * Builds the account screen's list from ProfileCell entries, using each cell's ProfileMenuType to
 * choose a layout resource id that doubles as the RecyclerView view type. onCreateViewHolder
 * inflates the holder for that id, and onBindViewHolder fills in text and wires clicks: the
 * profile row opens EditProfileActivity, menu rows start the activity for their type, and the
 * centered text row asks to log out. updateUser reloads every cell from AccountHelper and redraws
 * the whole list. Logout shows a loading dialog while UserHelper.logout runs, then either finishes
 * the activity started with CODES.ON_LOG_OUT or alerts the returned message.
 */
package com.soldaria.ben.adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.activities.CenterStatusActivity
import com.soldaria.ben.activities.EditProfileActivity
import com.soldaria.ben.activities.LoginAction
import com.soldaria.ben.activities.MyOrdersActivity
import com.soldaria.ben.activities.OrdersCenterActivity
import com.soldaria.ben.helpers.AccountHelper
import com.soldaria.ben.helpers.ProfileCell
import com.soldaria.ben.helpers.ProfileMenuType
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.utils.CODES
import com.soldaria.ben.utils.alert
import com.soldaria.ben.utils.showLoading

/**
 * The row order and count come entirely from cells, so bindings by position stay valid only until
 * the list is replaced.
 */
class AccountAdapter(
    private var cells: List<ProfileCell>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Swaps in a fresh list rather than editing the old one, so every row is rebound through
     * notifyDataSetChanged.
     */
    fun updateUser() {
        cells = AccountHelper.getProfileCells()
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // viewType is the layout id returned by getItemViewType, so each branch matches one
        // layout; any other id, including next_cell itself, inflates a NextCellHV.
        return when(viewType) {
            R.layout.profile_cell -> ProfileCellVH(layoutInflater.inflate(R.layout.profile_cell, parent, false))
            R.layout.small_header_title -> SmallHeaderVH(layoutInflater.inflate(R.layout.small_header_title, parent, false))
            R.layout.small_footer_title -> SmallFooterVH(layoutInflater.inflate(R.layout.small_footer_title, parent, false))
            R.layout.text_center_cell -> TextCenterCellVH(layoutInflater.inflate(R.layout.text_center_cell, parent, false))
            else -> NextCellHV(layoutInflater.inflate(R.layout.next_cell, parent, false))
        }
    }
    override fun getItemCount() = cells.size
    /**
     * The holder's class, not the cell type, picks the branch; ProfileCellVH rows only get a click
     * handler and show no text from cells.
     */
    override fun onBindViewHolder(holder : RecyclerView.ViewHolder, position : Int) {
        if (holder is ProfileCellVH)
            holder.view.setOnClickListener {
                val editProfileIntent = Intent(holder.view.context, EditProfileActivity::class.java)
                (holder.view.context as Activity).startActivity(editProfileIntent)
            }
        else if (holder is SmallHeaderVH)
            holder.setTitle(cells[position].cell)
        else if (holder is SmallFooterVH)
            holder.setTitle(cells[position].cell)
        else if (holder is NextCellHV) {
            holder.setTitle(cells[position].cell)
            holder.view.setOnClickListener {
                // The cell type is read when the click happens, from the position captured at bind
                // time; types with no case here do nothing on click.
                when(cells[position].type) {
                    ProfileMenuType.CENTER -> {
                        val centerIntent = Intent(holder.view.context, CenterStatusActivity::class.java)
                        (holder.view.context as Activity).startActivity(centerIntent)
                    }
                    ProfileMenuType.ORDERS -> {
                        val ordersIntent = Intent(holder.view.context, MyOrdersActivity::class.java)
                        (holder.view.context as Activity).startActivity(ordersIntent)
                    }
                    ProfileMenuType.REQUEST -> {
                        val requestIntent = Intent(holder.view.context, OrdersCenterActivity::class.java)
                        (holder.view.context as Activity).startActivity(requestIntent)
                    }
                    ProfileMenuType.DELIVERIES -> {
                        val requestIntent = Intent(holder.view.context, OrdersCenterActivity::class.java)
                        // DELIVERIES opens the same screen as REQUEST, with the IS_DELIVERY_KEY
                        // extra set to true.
                        requestIntent.putExtra("IS_DELIVERY_KEY", true)
                        (holder.view.context as Activity).startActivity(requestIntent)
                    }
                    ProfileMenuType.LOGIN -> {
                        val loginIntent = Intent(holder.view.context, LoginAction::class.java)
                        // The login result comes back to the hosting activity's onActivityResult
                        // with request code CODES.ON_LOGIN_END.
                        (holder.view.context as Activity).startActivityForResult(loginIntent, CODES.ON_LOGIN_END)
                    }
                    else -> {}
                }
            }
        } else if (holder is TextCenterCellVH) {
            holder.setText(cells[position].cell)
            // Clears any earlier listener before attaching the one that opens the logout
            // confirmation.
            holder.view.setOnClickListener(null)
            holder.view.setOnClickListener { askLogout(holder.view.context) }
        }
    }
    /**
     * Example: HEADER maps to small_header_title and so to SmallHeaderVH; ORDERS, LOGIN and any
     * type not listed fall back to next_cell.
     */
    override fun getItemViewType(position: Int) = when(cells[position].type) {
        ProfileMenuType.HEADER -> R.layout.small_header_title
        ProfileMenuType.FOOTER -> R.layout.small_footer_title
        ProfileMenuType.PROFILE -> R.layout.profile_cell
        ProfileMenuType.CLOSE -> R.layout.text_center_cell
        else -> R.layout.next_cell
    }
    /**
     * Choosing the positive button only dismisses the dialog; logout runs solely from the negative
     * button.
     */
    private fun askLogout(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("¿Confirmas cerrar sesión?")
            .setCancelable(true)
            .setPositiveButton("No cerrar") { _, _ -> }
            .setNegativeButton("Si, cerrar sesión") { _, _ -> logout(context) }
            .show()
    }
    private fun logout(context: Context) {
        // The context is cast to Activity, both for showLoading and for finishActivity later, so
        // this must be called from an Activity context.
        val dialog = (context as Activity).showLoading("Cerrando sesión")
        // An empty message means the logout succeeded; anything else is an error to show
        UserHelper.logout(context) {
            dialog?.dismiss()
            if (it.trim() == "")
                // Finishes an activity that this one started with request code CODES.ON_LOG_OUT.
                context.finishActivity(CODES.ON_LOG_OUT)
            else
                context.alert(it)
        }
    }
}
