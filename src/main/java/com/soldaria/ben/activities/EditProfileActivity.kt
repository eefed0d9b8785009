/*
 * Lets the user change their profile photo and names from a list built by AccountHelper. Adapter
 * callbacks open either the gallery or the camera, each behind its own runtime permission check.
 * The chosen or captured picture comes back in onActivityResult, is saved locally and uploaded
 * through ImagesHelper, and the screen closes on success. Name edits go through an EditTextDialog
 * and a length check, are sent with UserHelper.updateUserInfo, and then the list is rebuilt from
 * fresh cells.
 */
package com.soldaria.ben.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.soldaria.ben.R
import com.soldaria.ben.adapters.EditProfileAdapter
import com.soldaria.ben.adapters.IEditProfileAdapter
import com.soldaria.ben.global.EditTextDialog
import com.soldaria.ben.helpers.AccountHelper
import com.soldaria.ben.helpers.ImagesHelper
import com.soldaria.ben.helpers.ProfileEditType
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.utils.alert
import com.soldaria.ben.utils.showLoading
import com.soldaria.ben.utils.showMessage
import kotlinx.android.synthetic.main.activity_edit_profile.*

class EditProfileActivity : AppCompatActivity(), IEditProfileAdapter {

    private lateinit var adapter: EditProfileAdapter

    // PERMISSIONS_CODE and CAMERA_REQUEST_CODE are matched in onRequestPermissionsResult and the
    // other two in onActivityResult, so each pair only needs distinct values within itself.
    companion object {
        private const val PERMISSIONS_CODE = 1001
        private const val CAMERA_REQUEST_CODE = 123
        private const val REQUEST_TAKE_PHOTO = 0
        private const val REQUEST_SELECT_IMAGE_IN_ALBUM = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_profile)

        setData()
    }

    private fun setData() {
        val cells = AccountHelper.getProfileEditCells()

        adapter = EditProfileAdapter(cells)
        adapter.delegate = this

        edit_profile_rv.layoutManager = LinearLayoutManager(this)
        edit_profile_rv.adapter = adapter
    }

    // Opens gallery to select image
    fun selectImageInAlbum() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        // If no installed app can handle the pick intent, nothing happens and the user sees no
        // message.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, REQUEST_SELECT_IMAGE_IN_ALBUM)
        }
    }

    // Opens camera app to take photo
    fun takePhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO)
        }
    }

    // Checks whether app has read files permission to use gallery
    fun checkAlbumPermissions() {
        // Runtime permissions exist only from API 23, and below that the gallery opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSIONS_CODE)
            } else {
                selectImageInAlbum()
            }
        } else {
            selectImageInAlbum()
        }
    }

    // Checks whether app has camera permissions to use camera
    fun checkCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
            } else {
                takePhoto()
            }
        } else {
            takePhoto()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first grant result is checked because each request asks for a single
        // permission, and a grant continues straight into the action the user chose.
        if (requestCode == PERMISSIONS_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                selectImageInAlbum()

            } else {
                showMessage("No tenemos permiso de acceder a tus fotos")
            }
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto()
            } else {
                showMessage("No tenemos permiso de usar tu cámara")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && (requestCode == REQUEST_SELECT_IMAGE_IN_ALBUM || requestCode == REQUEST_TAKE_PHOTO)) {
            // data?.data is null when the result holds no URI, and that null is passed to the
            // adapter as is.
            adapter.updateImageUri(data?.data)

            data?.data?.let {
                // A URI is read into a full Bitmap here, and the extras branch below runs only
                // when there is no URI.
                uploadImage(MediaStore.Images.Media.getBitmap(contentResolver, it))
            } ?: (data?.extras?.get("data") as? Bitmap)?.let {
                // Asked without EXTRA_OUTPUT, the camera hands the picture back as a Bitmap in "data".
                uploadImage(it)
            }
        }

    }

    private fun uploadImage(bitmap: Bitmap) {
        // The bitmap is written locally first to get a URI for the upload, and a null URI means
        // the save failed, so nothing is sent.
        val imageUri = ImagesHelper.saveImage(bitmap, this)

        val loading = showLoading("Guardando imagen...")
        if (imageUri == null) {
            loading?.dismiss()
            alert("Error al subir imagen")
            return
        }

        // On success the activity finishes, and on failure the message is shown and the screen
        // stays open.
        ImagesHelper.uploadImage(imageUri) { error ->
            loading?.dismiss()
            if(error.isNotEmpty()) showMessage(error)
            else finish()
        }
    }

    override fun onGallerySelected() {
        checkAlbumPermissions()
    }

    override fun onCameraSelected() {
        checkCameraPermissions()
    }

    override fun onNameClicked(type: ProfileEditType) {

        val title = if (type == ProfileEditType.NAME) "Nombre" else "Apellidos"
        val currentInfo = if (type == ProfileEditType.NAME) UserHelper.user.nombre else UserHelper.user.apellidos

        // The dialog is prefilled with the current value of the chosen field.
        val fragment = EditTextDialog.newInstance("Cambiar $title", title, currentInfo, false)
        fragment.setOnOk {
            // The update needs both names, so the field not being edited is sent again with its
            // current value.
            var name = UserHelper.user.nombre
            var lastName = UserHelper.user.apellidos

            if (type == ProfileEditType.NAME) {
                name = fragment.editText.text.toString()
            } else {
                lastName = fragment.editText.text.toString()
            }

            updateNames(name, lastName)
        }

        fragment.show(supportFragmentManager, "edit")
    }

    private fun updateNames(name: String, lastName: String) {
        // Length is counted after trimming, so " Al " counts as 2 characters and is rejected,
        // because both names need at least 3.
        if (name.trim().length < 3) {
            alert("Debes escribir un nombre completo")
            return
        }

        if (lastName.trim().length < 3) {
            alert("Debes escribir un apellido completo")
            return
        }

        // Error text made only of whitespace counts as success, and the cells are then rebuilt so
        // the list shows the new names.
        UserHelper.updateUserInfo(name, lastName) { error ->
            if (error.trim() != "") alert(error)
            else {

                val cells = AccountHelper.getProfileEditCells()
                adapter.updateCells(cells)

            }
        }

    }

}
