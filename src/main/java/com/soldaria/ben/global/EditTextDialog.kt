package com.soldaria.ben.global

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText

import androidx.fragment.app.DialogFragment

/**
 * Asks for one text. editText is created with the dialog, so it can be read from the setOnOk callback. A mandatory
 * dialog keeps itself open while the text is blank. Cancel, back and a tap outside run the setOnCancel callback.
 */
class EditTextDialog : DialogFragment() {
    lateinit var editText: EditText
    private var title = ""
    private var msg = ""
    private var input = ""
    private var mandatory = false
    private var maxLength = Int.MAX_VALUE
    private var okCallback: () -> Unit = {}
    private var cancelCallback: () -> Unit = {}

    fun setOnOk(callback: () -> Unit) {
        okCallback = callback
    }

    fun setOnCancel(callback: () -> Unit) {
        cancelCallback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        editText = EditText(requireContext())
        editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        editText.setText(input)
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton("Aceptar", null)
            .setNegativeButton("Cancelar") { _, _ -> cancelCallback() }
            .create()
        dialog.setView(editText, 48, 0, 48, 0)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Set here, after the dialog is shown, so a refused tap does not close it.
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (mandatory && editText.text.isBlank()) {
                editText.error = "Este campo es obligatorio"
            } else {
                okCallback()
                dismiss()
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelCallback()
    }

    companion object {
        fun newInstance(title: String, msg: String, input: String, mandatory: Boolean, maxLength: Int = Int.MAX_VALUE) =
            EditTextDialog().apply {
                this.title = title
                this.msg = msg
                this.input = input
                this.mandatory = mandatory
                this.maxLength = maxLength
            }
    }
}
