/*
 * Saves a bitmap as a JPEG in the app's private files directory and uploads such a file as a
 * multipart part, reporting the result to a string callback. saveImage hands back the plain file
 * path wrapped in a Uri, and uploadImage turns that string straight back into a File. A successful
 * upload that returns a url and blob updates the user's stored image through UserHelper.
 */
package com.soldaria.ben.helpers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.soldaria.ben.services.ServiceBuilder
import com.soldaria.ben.services.UploadImageResult
import com.soldaria.ben.services.UserService

import java.io.File
import java.io.FileOutputStream

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ImagesHelper{

    fun saveImage(finalBitmap: Bitmap, context: Context): Uri? {
        val root: String = context.filesDir.toString()
        val myDir = File(root)
        myDir.mkdirs()
        // The name is the current time in milliseconds followed by "_.jpg".
        val fname: String = System.currentTimeMillis().toString()+"_.jpg"
        val filePath = root+"/"+fname
        val file = File(myDir, fname)
        return try {
            // use closes the stream whether or not the write throws.
            FileOutputStream(file).use { out ->
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
            // The Uri holds the bare path with no scheme, which is the form uploadImage expects.
            return Uri.parse(filePath)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // Any failure to open or write the file gives null instead of a Uri.
            null
        }
    }

    fun uploadImage(filePath: Uri, callback: (String) -> Unit) {
        // The user's current image blob is sent with the upload, or an empty string when the user
        // has no image.
        var blob = if(UserHelper.user.imagen != null) UserHelper.user.imagen!!.blob else ""
        val file = File(filePath.toString())
        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val service = ServiceBuilder.buildService(UserService::class.java)
        // The request is enqueued, so the callback fires later, never before uploadImage returns.
        service.updatePhoto(body, blob, 100, 100).enqueue(object:
            Callback<UploadImageResult> {
            override fun onFailure(call: Call<UploadImageResult>, t: Throwable) {
                callback("Error al subir imagen, asegúrate de tener acceso a internet y vuelve a intentar.")
            }

            override fun onResponse(call: Call<UploadImageResult>, response: Response<UploadImageResult>) {
                if(response.isSuccessful){
                    response.body()?.let {
                        // A message in the body takes precedence over url and blob and is passed
                        // straight to the caller.
                        if(it.message != null){
                            callback(it.message)
                        }else if(it.url != null && it.blob != null){
                            UserHelper.updateImage(it.url, it.blob)
                            // The empty string tells the caller that the upload succeeded and the
                            // stored image has been updated.
                            callback("")
                        }
                    } ?: callback("Error al subir imagen")
                }else{
                    // For a non-2xx reply, the caller receives the HTTP reason phrase.
                    callback(response.message())

                }
            }
        })

    }
}
