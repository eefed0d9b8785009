package com.soldaria.ben.global

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Picasso target that puts the loaded bitmap on a map marker as its icon. On failure or while
 * loading, the marker keeps the icon it has.
 */
class PicassoMarker(private val marker: Marker) : Target {
    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
}
