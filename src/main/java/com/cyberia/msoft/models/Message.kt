/*
 * Holds an outgoing mail message whose fields map to the JSON keys named in each SerializedName
 * annotation.
 */
package com.cyberia.msoft.models

import com.google.gson.annotations.SerializedName

/**
 * Only bccRecipients has a default (an empty list), so callers may leave it out.
 */
data class Message(
    @SerializedName("subject")
    val subject: String,
    @SerializedName("body")
    val body: Bodies,
    @SerializedName("toRecipients")
    val toRecipients: List<Recipient>,
    @SerializedName("ccRecipients")
    val ccRecipients: List<Recipient>,
    @SerializedName("attachments")
    val attachments: List<Attachment>,
    @SerializedName("bccRecipients")
    val bccRecipients: List<Recipient> = emptyList()
)
