package com.cyberia.msoft.models

/**
 * There are no annotations here, so each property name becomes its JSON key unchanged.
 */
data class OutlookAttachmentData(
    val name: String,
    val contentType: String,
    val contentBytes: String // Dies muss der Base64-String sein
)
