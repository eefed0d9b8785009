/*
 * Builds the row models for the account screens from UserHelper.user. A signed-out user gets a
 * short menu, and a signed-in user gets a sectioned menu and an edit form. Both methods read the
 * shared user at call time and return new read-only lists, so callers must rebuild them after the
 * user changes.
 */
package com.soldaria.ben.helpers

object AccountHelper {

    fun getProfileCells(): List<ProfileCell> {
        val tempArray = mutableListOf<ProfileCell>()
        // When isValid() is false, the result is only the LOGIN cell and no other user field is
        // read.
        if (!UserHelper.user.isValid()) {
            tempArray.add(
                ProfileCell(
                    ProfileMenuType.LOGIN,
                    "Crear cuenta o iniciar sesión"
                )
            )
            return tempArray.toList()
        }
        // HEADER and FOOTER rows with blank text act as section spacers around the profile and
        // orders rows.
        tempArray += ProfileCell(ProfileMenuType.HEADER, " ")
        tempArray += ProfileCell(ProfileMenuType.PROFILE, "")
        tempArray += ProfileCell(ProfileMenuType.FOOTER, " ")
        tempArray += ProfileCell(ProfileMenuType.ORDERS, "Mis Órdenes")
        tempArray += ProfileCell(ProfileMenuType.FOOTER, " ")
        UserHelper.user.let {
            // Business rows appear only when centro is positive, and poder further gates CENTER
            // and REQUEST. For example, centro 0 gives 7 cells, centro 1 with poder 0 gives 11,
            // and centro 1 with poder 2 gives 13.
            if (it.centro > 0) {
                tempArray += ProfileCell(ProfileMenuType.HEADER, "OPCIONES DE MIS NEGOCIOS")
                if (it.poder > 0) {
                    tempArray += ProfileCell(ProfileMenuType.CENTER, "Estado del Servicio")
                    tempArray += ProfileCell(ProfileMenuType.REQUEST, "Pedidos")
                }
                tempArray += ProfileCell(ProfileMenuType.DELIVERIES, "Mis Repartos")
                tempArray += ProfileCell(
                    ProfileMenuType.FOOTER,
                    "Puedes activar o desactivar el servicio y atender órdenes enviadas a tus negocios."
                )
                tempArray += ProfileCell(
                    ProfileMenuType.FOOTER,
                    " "
                )
            }
        }
        tempArray += ProfileCell(ProfileMenuType.CLOSE, "Cerrar sesión")
        tempArray += ProfileCell(ProfileMenuType.FOOTER, " ")
        return tempArray.toList()
    }

    /**
     * Produces seven cells in a fixed order. Each field cell pairs a label with the matching value
     * of the current user, and HEADER rows split the email, name and phone groups.
     */
    fun getProfileEditCells(): List<ProfileEditCell> {
        val tempArray = mutableListOf<ProfileEditCell>()
        val currentUser = UserHelper.user
        tempArray += ProfileEditCell(
           ProfileEditType.PROFILE_HEADER, "", ""
        )
        tempArray += ProfileEditCell(
            ProfileEditType.EMAIL, "E-mail", currentUser.email
        )
        tempArray += ProfileEditCell(
            ProfileEditType.HEADER, "", ""
        )
        tempArray += ProfileEditCell(
            ProfileEditType.NAME, "Nombre", currentUser.nombre
        )
        tempArray += ProfileEditCell(
            ProfileEditType.LAST_NAME, "Apellidos", currentUser.apellidos
        )
        tempArray += ProfileEditCell(
            ProfileEditType.HEADER, "", ""
        )
        tempArray += ProfileEditCell(
            ProfileEditType.PHONE, "Teléfono", currentUser.telefono
        )
        return tempArray.toList()
    }
}
