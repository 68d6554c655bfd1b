/*
 * Holds one immutable record whose read-only, non-null properties combine plain strings, booleans,
 * lists and nested Body, Flag, From, Sender and ToRecipient objects.
 */
package com.cyberia.msoft.models

/**
 * As a data class, equals, hashCode, copy and toString cover all 30 properties; none has a
 * default, so each must be supplied, and date-time values stay unparsed strings.
 */
data class Value(
    val etag: String,
    val bccRecipients: List<Any>,
    val body: Body,
    val bodyPreview: String,
    val categories: List<Any>,
    val ccRecipients: List<Any>,
    val changeKey: String,
    val conversationId: String,
    val conversationIndex: String,
    val createdDateTime: String,
    val flag: Flag,
    val from: From,
    val hasAttachments: Boolean,
    val id: String,
    val importance: String,
    val inferenceClassification: String,
    val internetMessageId: String,
    val isDeliveryReceiptRequested: Any,
    val isDraft: Boolean,
    val isRead: Boolean,
    val isReadReceiptRequested: Boolean,
    val lastModifiedDateTime: String,
    val parentFolderId: String,
    val receivedDateTime: String,
    val replyTo: List<Any>,
    val sender: Sender,
    val sentDateTime: String,
    val subject: String,
    val toRecipients: List<ToRecipient>,
    val webLink: String
)
