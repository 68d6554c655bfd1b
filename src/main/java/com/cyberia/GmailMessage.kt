/*
 * Pairs a Gmail message id with the id of its thread.
 */
package com.cyberia

data class GmailMessage(
    val id: String,
    val threadId: String
)
