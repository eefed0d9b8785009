/*
 * Lets the user review and edit an address passed in through the intent extra "ADDRESS_KEY" before
 * submitting it with UserHelper.newAddress. initData fills six text fields from that Direccion,
 * and setTargets wires the save button afterwards, so saveAddress can always read the lateinit
 * field. saveAddress clears old field errors and builds a new Direccion from the field text plus
 * the original's id, coordinates, city, state and country. It then checks the fields in order and
 * stops at the first one that fails. The isSaving flag blocks repeat taps while a request is in
 * flight.
 */
package com.soldaria.ben.activities

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.soldaria.ben.R
import com.soldaria.ben.helpers.UserHelper
import com.soldaria.ben.models.Direccion
import com.soldaria.ben.utils.alert
import com.soldaria.ben.utils.showLoading
import com.soldaria.ben.utils.toEditable

class SavePlaceActivity : AppCompatActivity() {
    /**
     * Set true only after every check passes; reset only when the callback reports an error, since
     * success closes the screen.
     */
    private var isSaving = false
    /**
     * Assigned in initData; saveAddress reads it, so it must be set before the button listener can
     * fire.
     */
    private lateinit var direccion : Direccion
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_place)
        initData()
        setTargets()
    }

    private fun initData() {
        // The cast throws if the extra is absent or is not a Direccion.
        direccion = intent.getSerializableExtra("ADDRESS_KEY") as Direccion
        val nombre = findViewById<TextInputEditText>(R.id.asp_name)
        nombre.text = direccion.nombre.toEditable()
        val calle = findViewById<TextInputEditText>(R.id.asp_street)
        calle.text = direccion.calle.toEditable()
        val colonia = findViewById<TextInputEditText>(R.id.asp_col)
        colonia.text = direccion.colonia.toEditable()
        val cp = findViewById<TextInputEditText>(R.id.asp_cp)
        cp.text = direccion.cp.toEditable()
        val detalle = findViewById<TextInputEditText>(R.id.asp_detail)
        detalle.text = direccion.detalle.toEditable()
        val descripcion = findViewById<TextInputEditText>(R.id.asp_desc)
        descripcion.text = direccion.descripcion.toEditable()
    }

    private fun setTargets(){
        val btnSave = findViewById<Button>(R.id.sp_save_address_btn)
        btnSave.setOnClickListener { saveAddress() }
    }

    private fun saveAddress(){
        if (isSaving) return
        val txtNombre = findViewById<TextInputEditText>(R.id.asp_name)
        // Errors from an earlier attempt are cleared so only the field failing now is flagged.
        txtNombre.error = null
        val txtCalle = findViewById<TextInputEditText>(R.id.asp_street)
        txtCalle.error = null
        val txtCP = findViewById<TextInputEditText>(R.id.asp_cp)
        txtCP.error = null
        val txtDescripcion = findViewById<TextInputEditText>(R.id.asp_desc)
        txtDescripcion.error = null
        val txtColonia = findViewById<TextInputEditText>(R.id.asp_col)
        txtColonia.error = null
        // Only id, coordinates, city, state and country come from the original; the other text
        // fields come from the inputs.
        val direccionUpd = Direccion(
                direccion.id,
                direccion.latitud,
                direccion.longitud,
                findViewById<TextInputEditText>(R.id.asp_name).text.toString(),
                findViewById<TextInputEditText>(R.id.asp_street).text.toString(),
                direccion.ciudad,
                findViewById<TextInputEditText>(R.id.asp_col).text.toString(),
                direccion.estado,
                findViewById<TextInputEditText>(R.id.asp_cp).text.toString(),
                direccion.pais,
                direccion.direccion,
                "",
                findViewById<TextInputEditText>(R.id.asp_detail).text.toString(),
                findViewById<TextInputEditText>(R.id.asp_desc).text.toString()
        )
        // Replaces the value copied from the original. With calle "Juárez 10", colonia "Centro",
        // cp "06000", ciudad "Puebla", estado "Puebla" and pais "México", the result is "Juárez
        // 10, Centro, 06000 Puebla, Puebla, México", with no comma after the postal code.
        direccionUpd.direccion = "${direccionUpd.calle}, ${direccionUpd.colonia}, ${direccionUpd.cp} ${direccionUpd.ciudad}, ${direccionUpd.estado}, ${direccionUpd.pais}"
        // Each check measures the trimmed length, sets an error, focuses the field and returns.
        // For example, "Casa" passes the four-character minimum while " Ca " fails.
        if (direccionUpd.nombre.trim().count() < 4) {
            val txt = findViewById<TextInputEditText>(R.id.asp_name)
            txt.error = "Debes escribir un nombre de lugar válido"
            findViewById<TextInputEditText>(R.id.asp_name).requestFocus()
            return
        }
        if (direccionUpd.calle.trim().count() < 3) {
            val txt = findViewById<TextInputEditText>(R.id.asp_street)
            txt.error = "Debes escribir un nombre de calle válido"
            findViewById<TextInputEditText>(R.id.asp_street).requestFocus()
            return
        }

        if (direccionUpd.colonia.trim().count() < 4) {
            val txt = findViewById<TextInputEditText>(R.id.asp_col)
            txt.error = "Debes escribir un nombre de colonia válido"
            findViewById<TextInputEditText>(R.id.asp_col).requestFocus()
            return
        }

        // Only the trimmed length is tested, so any input of five or more characters passes.
        if (direccionUpd.cp.trim().count() < 5) {
            val txt = findViewById<TextInputEditText>(R.id.asp_cp)
            txt.error = "Debes escribir un código postal de 5 dígitos"
            findViewById<TextInputEditText>(R.id.asp_cp).requestFocus()
            return
        }

        // The description needs at least 20 characters after trimming.
        if (direccionUpd.descripcion.trim().count() < 20) {
            val txt = findViewById<TextInputEditText>(R.id.asp_desc)
            txt.error = "Escribe el color de casa, de cuantos pisos es, color de puerta o portón y alguna otra referencia"
            findViewById<TextInputEditText>(R.id.asp_desc).requestFocus()
            return
        }
        // Set only after validation, so a failed check leaves the button usable.
        isSaving = true
        val progress  =showLoading("Guardando punto de entrega...")
        UserHelper.newAddress(direccionUpd) {
            progress?.dismiss()
            // A non-blank string is an error message, shown while saving is re-enabled. A blank
            // string means success, and finishAffinity closes this activity and those below it in
            // the task.
            if (it.trim() != "") {
                isSaving = false
                alert(it)
            }else{
                finishAffinity()
            }
        }
    }


}
