/*
 * Places a direct phone call from an Activity, first requesting CALL_PHONE when it isn't granted.
 * The number is kept in a shared field so the call can resume once the activity forwards its
 * permission result to onRequestPermissionsResult.
 */
package com.soldaria.ben.helpers

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PhoneHelper {
    private var phone = ""

    fun makeCall(activity: Activity, phone: String) {
        this.phone = phone
        checkPermission(activity)
    }

    private fun checkPermission(activity: Activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                // Request code 42 must match the check in onRequestPermissionsResult. When a
                // rationale should be shown, nothing is requested or dialed.
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE),42)
            }
        } else {
            callPhone(activity, phone)
        }
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, grantResults: IntArray) {
        if (requestCode == 42 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callPhone(activity, phone)
        }
    }

    private fun callPhone(activity: Activity, phone: String) {
        if (phone.isEmpty()) {
            return
        }

        // A plus is prepended, so phone should hold digits without one: "5215550100" becomes
        // tel:+5215550100.
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:+" + phone))
        activity.startActivity(intent)
    }
}
