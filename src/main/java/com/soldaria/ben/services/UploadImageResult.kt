package com.soldaria.ben.services

/**
 * A non-null message is an error; otherwise url and blob describe the stored image.
 */
data class UploadImageResult(
    val message: String?,
    val url: String?,
    val blob: String?
)
