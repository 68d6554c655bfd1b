/*
 * Holds the list of Gmail message references, each with an id and thread id.
 */
package com.cyberia

data class GmailListResponse(
    val messages: List<GmailMessage>
)
