/*
 * Lists the row kinds that ProfileEditCell carries in its type field.
 */
package com.soldaria.ben.helpers

enum class ProfileEditType {
    PROFILE_HEADER, HEADER, FOOTER, EMAIL, NAME, LAST_NAME, PHONE
}
