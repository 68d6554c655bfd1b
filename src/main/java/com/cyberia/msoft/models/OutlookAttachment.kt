/*
 * Immutable attachment record holding its metadata and its content as a String; contentId and
 * contentLocation accept any non-null value.
 */
package com.cyberia.msoft.models

data class OutlookAttachment(
    val mediaContentType: String,
    val type: String,
    val contentBytes: String,
    val contentId: Any,
    val contentLocation: Any,
    val contentType: String,
    val id: String,
    val isInline: Boolean,
    val lastModifiedDateTime: String,
    val name: String,
    val size: Int
)
