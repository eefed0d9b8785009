/*
 * Callbacks from EditProfileAdapter for photo source choice and name-field taps.
 */
package com.soldaria.ben.adapters

import com.soldaria.ben.helpers.ProfileEditType

interface IEditProfileAdapter {
    fun onCameraSelected()
    fun onGallerySelected()
    fun onNameClicked(type: ProfileEditType)
}
