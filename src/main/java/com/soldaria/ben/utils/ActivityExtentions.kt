/*
 * Adds extension helpers for screens and values: guarded toasts and dialogs, per-user preference
 * storage, touch blocking, formatting and unit conversion. Every public alert helper casts its
 * Context to Activity and returns early while that activity is finishing. The icon variants then
 * go through two private showAlert overloads that share the title and the Aceptar button. All the
 * preference helpers open the same private file named after UserPreferences.USER and key each
 * entry by the AppValue name. stopUserInteraction and startUserInteraction work as a pair, since
 * the touch-blocking flag stays on the window until it is cleared.
 */
package com.soldaria.ben.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.location.Location
import android.text.Editable
import android.text.format.DateUtils
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.model.LatLng
import com.soldaria.ben.R
import com.soldaria.ben.helpers.AppValue
import com.soldaria.ben.helpers.UserPreferences

import java.text.Normalizer
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The cast throws ClassCastException for a Context that is not an Activity, such as an application
 * context, and the finishing check skips messages for a screen that is closing.
 */
fun Context.showMessage(msg:String, duration: Int = Toast.LENGTH_SHORT) {
    if ((this as Activity).isFinishing) {
        return
    }
    Toast.makeText(this, msg, duration).show()
}

fun Context.alert(msg:String, btnText: String = "Aceptar") {
    if ((this as Activity).isFinishing) {
        return
    }
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle("Atención")
    builder.setMessage(msg)
    // The empty listener is enough, because an AlertDialog dismisses itself when any of its
    // buttons is tapped.
    builder.setPositiveButton(btnText) {_, _ ->
    }
    builder.show()
}

/**
 * The builder stays cancelable, so closing the dialog with back or an outside touch dismisses it
 * without running callback; only the button runs it.
 */
fun Context.alert(msg:String, btnText: String = "Aceptar", callback: () -> Unit) {
    if ((this as Activity).isFinishing) {
        return
    }
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle("Atención")
    builder.setMessage(msg)
    builder.setPositiveButton(btnText) {_, _ ->
        callback()
    }
    builder.show()
}

fun Context.showSuccessAlert(msg: String) {
    if ((this as Activity).isFinishing) {
        return
    }
    this.showAlert(msg, R.drawable.ic_success)

}

fun Context.showSuccessAlert(msg: String, callback: () -> Unit) {
    if ((this as Activity).isFinishing) {
        return
    }
    this.showAlert(msg, R.drawable.ic_success, callback)
}

fun Context.showErrorAlert(msg: String, callback: () -> Unit) {
    if ((this as Activity).isFinishing) {
        return
    }
    this.showAlert(msg, R.drawable.ic_error, callback)
}

fun Context.showErrorAlert(msg: String) {
    if ((this as Activity).isFinishing) {
        return
    }
    this.showAlert(msg, R.drawable.ic_error)
}

fun Context.showInfoAlert(msg: String, callback: () -> Unit) {
    if ((this as Activity).isFinishing) {
        return
    }
    this.showAlert(msg, R.drawable.ic_info, callback)
}

fun Context.showInfoAlert(msg: String) {
    if ((this as Activity).isFinishing) {
        return
    }
    this.showAlert(msg, R.drawable.ic_info)
}

fun Context.showWarningAlert(msg: String) {
    if ((this as Activity).isFinishing) {
        return
    }
    this.showAlert(msg, R.drawable.ic_warning)
}

fun Context.showWarningAlert(msg: String, callback: () -> Unit) {
    if ((this as Activity).isFinishing) {
        return
    }
    this.showAlert(msg, R.drawable.ic_warning, callback)
}

/**
 * Has no finishing check of its own, so each public caller does that check first.
 */
private fun Context.showAlert(msg :String, icon: Int, callback: () -> Unit) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle("Atención")
    builder.setMessage(msg)
    builder.setIcon(icon)
    builder.setPositiveButton("Aceptar") {_, _ ->
        callback()
    }
    builder.show()
}

private fun Context.showAlert(msg :String, icon: Int) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle("Atención")
    builder.setMessage(msg)
    builder.setIcon(icon)
    builder.setPositiveButton("Aceptar") {_, _ ->
    }
    builder.show()
}

fun Context.getUserString(type: AppValue): String? {
    val preferences: SharedPreferences = this.getSharedPreferences(UserPreferences.USER.name, Context.MODE_PRIVATE)
    // Returns "" for a key never written; a key stored under another type makes getString throw
    // ClassCastException.
    return preferences.getString(type.name, "")
}

fun Context.getUserInt(type: AppValue): Int {
    val preferences: SharedPreferences = this.getSharedPreferences(UserPreferences.USER.name, Context.MODE_PRIVATE)
    // Returns 0 when the key is unset, so a missing value reads the same as a stored zero.
    return preferences.getInt(type.name, 0)
}

fun Context.setUserInt(type: AppValue, value: Int) {
    val preferences: SharedPreferences = this.getSharedPreferences(UserPreferences.USER.name, Context.MODE_PRIVATE)
    preferences.edit().apply {
        putInt(type.name, value)
        // Inside the scope function this call resolves to Editor.apply, which updates memory at
        // once and writes to disk in the background.
        apply()
    }
}

fun Context.setUserString(type: AppValue, value: String) {
    val preferences: SharedPreferences = this.getSharedPreferences(UserPreferences.USER.name, Context.MODE_PRIVATE)
    preferences.edit().apply {
        putString(type.name, value)
        apply()
    }
}

fun Activity.stopUserInteraction() {
    // The window ignores every touch until startUserInteraction clears this flag, so an unmatched
    // call leaves the screen unresponsive.
    this.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}

fun Activity.startUserInteraction() {
    this.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}

fun Double.asCurrency(): String {
    // Uses the device's default locale, so 1234.5 prints as $1,234.50 under en-US and with other
    // symbols and separators elsewhere.
    val formatter = NumberFormat.getCurrencyInstance()
    return formatter.format(this)
}

/**
 * Returns null when the activity is finishing; otherwise the caller must keep the dialog and
 * dismiss it, since it cannot be cancelled by the user.
 */
fun Activity.showLoading(msg: String): AlertDialog? {
    if (this.isFinishing) {
        return null
    }

    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    val inflater = this.layoutInflater
    val dialogView = inflater.inflate(R.layout.alert_info, null)

    val mMessage = dialogView.findViewById<TextView>(R.id.ai_message)
    mMessage.text = msg

    builder.setView(dialogView)
    builder.setCancelable(false)

    val dialog: AlertDialog = builder.create()
    dialog.show()
    return dialog
}

fun String.toEditable(): Editable {
    return Editable.Factory.getInstance().newEditable(this)
}

// Forces the popup helper to display menu item icons through reflection.
fun androidx.appcompat.widget.PopupMenu.showWithIcons() {
    // If the reflected field or method is missing, the exception is only logged and the menu still
    // shows without forced icons, because show() is in finally.
    try {
        val field = androidx.appcompat.widget.PopupMenu::class.java.getDeclaredField("mPopup")
        field.isAccessible = true
        val menuPopupHelper = field.get(this)
        val setForceIcons = menuPopupHelper.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
        setForceIcons.invoke(menuPopupHelper, true)
    } catch (e: Exception) {
        Log.e("PlaceAdapter", e.message ?: "")
    } finally {
        show()
    }
}

fun LatLng.asLocation(): Location {
    // Only latitude and longitude are copied; the provider name is a label and the other fields
    // keep their defaults.
    val location = Location("gps")
    location.latitude = this.latitude
    location.longitude = this.longitude
    return location
}

/**
 * This uses the default locale and time zone. h is the 12-hour clock its AM/PM marker goes with,
 * so 14:30 prints as 2:30 PM.
 */
fun Date.toSimpleString(): String = SimpleDateFormat("d MMM yyyy h:mm aaa").format(this)

/**
 * The span is measured against the current time, giving text like "5 minutes ago" or "in 2 hours".
 */
fun Date.toRelativeTime(): String = DateUtils.getRelativeTimeSpanString(this.time).toString()

fun CharSequence.unaccent(): CharSequence {
    // NFD splits a letter such as "é" into "e" plus a combining mark, which the regex then
    // removes, so "Canción" becomes "cancion".
    val temp = Normalizer.normalize(this, Normalizer.Form.NFD)
    return VARS.REGEX_UNACCENT.replace(temp, "").toLowerCase()
}

fun String.isValidEmail(): Boolean {
    // The pattern would reject an empty string as well; the emptiness test only returns early.
    return this.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

fun Activity.showToolTip(msg: String) {
    val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
    val inflater = this.layoutInflater
    val dialogView = inflater.inflate(R.layout.tool_tip_view, null)

    val mText = dialogView.findViewById<TextView>(R.id.ttv_text)
    mText.text = msg

    builder.setView(dialogView)
    builder.setCancelable(true)

    val dialog = builder.create()
    val window = dialog.window
    // Anchors the tooltip to the top right corner of the screen instead of the centre.
    window?.setGravity(Gravity.TOP or Gravity.RIGHT)

    dialog.setCanceledOnTouchOutside(true)
    dialog.show()


    dialog.window?.setBackgroundDrawableResource(R.color.clear)
}

fun Int.toDP(): Int {
    // Divides by density and truncates, so 100 px at density 2.625 gives 38 dp.
    return (this / Resources.getSystem().displayMetrics.density).toInt()
}

fun Int.toPx(): Int {
    // Multiplies by density and truncates, so 10 dp at density 2.625 gives 26 px.
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}
