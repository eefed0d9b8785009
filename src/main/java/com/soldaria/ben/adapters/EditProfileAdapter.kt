/*
 * Shows a profile-editing list where each ProfileEditCell's type picks a layout, and that layout
 * resource id doubles as the view type, so getItemViewType and onCreateViewHolder must agree on
 * the same ids. The header cell shows the image uri held by the adapter and opens a two-choice
 * photo dialog. That choice, like taps on NAME or LAST_NAME cells, is passed out through delegate.
 * The host shows a new image with updateImageUri, which redraws only position 0, and replaces the
 * whole list with updateCells.
 */
package com.soldaria.ben.adapters

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.helpers.ProfileEditCell
import com.soldaria.ben.helpers.ProfileEditType

class EditProfileAdapter(private var cells: List<ProfileEditCell>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Image shown by the profile header; it is null until updateImageUri is called and is held
     * apart from cells, so updateCells leaves it unchanged.
     */
    private var uri: Uri? = null

    /**
     * Receives camera, gallery and name-tap events; every call goes through ?., so events are
     * dropped while this is null.
     */
    var delegate: IEditProfileAdapter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is a layout id produced by getItemViewType, so it is inflated directly.
        val view = LayoutInflater
            .from(parent.context)
            .inflate(viewType, parent, false)
        // Any layout other than the three listed, in practice next_cell_detail, gets a
        // NextCellDetail holder.
        return when (viewType) {
            R.layout.profile_header_cell -> ProfileEditHeaderHV(view)
            R.layout.small_header_title -> SmallHeaderVH(view)
            R.layout.small_footer_title -> SmallFooterVH(view)
            else -> NextCellDetail(view)
        }
    }

    override fun getItemCount(): Int {
        return cells.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ProfileEditHeaderHV -> {
                holder.setData(uri)
                // The image and the button both open the same photo-source dialog, and their
                // listeners are set again on every bind.
                holder.view.findViewById<ImageView>(R.id.phc_image).setOnClickListener(null)
                holder.view.findViewById<ImageView>(R.id.phc_image).setOnClickListener {
                    askImageType(holder.view.context)
                }
                holder.view.findViewById<Button>(R.id.phc_btn).setOnClickListener(null)
                holder.view.findViewById<Button>(R.id.phc_btn).setOnClickListener {
                    askImageType(holder.view.context)
                }
            }
            is SmallHeaderVH -> holder.setTitle(cells[position].title)
            is SmallFooterVH -> holder.setTitle(cells[position].title)
            is NextCellDetail -> {
                holder.setData(cells[position].title, cells[position].detail)
                holder.view.setOnClickListener(null)
                holder.view.setOnClickListener {
                    // Only NAME and LAST_NAME cells are forwarded to the delegate, with their
                    // type; taps on other detail cells do nothing.
                    when (cells[position].type) {
                        ProfileEditType.NAME, ProfileEditType.LAST_NAME -> delegate?.onNameClicked(cells[position].type)
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * PROFILE_HEADER, HEADER and FOOTER map to their own layouts, and every other type maps to
     * next_cell_detail.
     */
    override fun getItemViewType(position: Int): Int {
        return when (cells[position].type) {
            ProfileEditType.PROFILE_HEADER -> R.layout.profile_header_cell
            ProfileEditType.HEADER -> R.layout.small_header_title
            ProfileEditType.FOOTER -> R.layout.small_footer_title
            else -> R.layout.next_cell_detail
        }
    }

    /**
     * Item index 0 calls openGallery and index 1 calls openCamera, so the order of items must
     * match the when branches below.
     */
    private fun askImageType(context: Context) {
        val items = arrayOf<CharSequence>("Galería", "Cámara")
        val dialog = AlertDialog.Builder(context)
            .setTitle("Cambiar foto de perfil")
            .setNegativeButton("Cancelar") { d, _ ->
                d.dismiss()
            }
            .setItems(items) { _, idx ->
                when (idx) {
                    0 -> openGallery()
                    1 -> openCamera()
                }
            }
            .create()
        dialog.show()
    }

    private fun openCamera() {
        delegate?.onCameraSelected()
    }

    private fun openGallery() {
        delegate?.onGallerySelected()
    }

    /**
     * Only position 0 is refreshed, so the new image appears only when the PROFILE_HEADER cell is
     * first in cells.
     */
    fun updateImageUri(uri: Uri?) {
        this.uri = uri
        notifyItemChanged(0)
    }

    /**
     * Replaces the list and redraws every row; the stored uri is kept and shown again by the
     * header.
     */
    fun updateCells(cells: List<ProfileEditCell>) {
        this.cells = cells
        notifyDataSetChanged()
    }

}
