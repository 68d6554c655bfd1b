/*
 * Fetches one page of at most ten messages matching the label's search query, downloads each
 * message in full, maps it to the local Message model and passes the batch to notifyMessagesLoaded
 * on the main thread. Paging state lives in shared fields: pageToken and needMore are advanced
 * here, so repeated calls walk through the pages in order. An empty page shows the empty state
 * instead, and any exception goes to reportLabelError.
 */
package com.cyberia.ui.fragments

import android.util.Log
import com.cyberia.database.Message
import com.cyberia.utils.Util
import com.cyberia.utils.pToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads a page of Gmail messages for a label and updates the adapter.
 * @param label Label to fetch (enum-like; empty/unknown falls back to INBOX).
 * @param clear Forwarded to handleResult.
 */
internal suspend fun StarredFragment.loadStarredLabel(label: String, clear: Boolean) {
    try {
        withContext(Dispatchers.Main) { onLabelLoadStart()}
        val query = when (label) {
            "starred" -> "is:starred"
            "unread" -> "in:UNREAD"
            "flagged" -> "in:IMPORTANT"
            "archive" -> "in:ALL"
            "spam" -> "in:SPAM"
            "drafts" -> "in:DRAFT"
            "pinned" -> "is:pinned"
            "sent" -> "in:SENT"
            "trash" -> "in:TRASH"
            "attachments" -> "has:attachment"
            else -> "in:INBOX"
        }
        // The pageToken saved by the previous call selects the next page; a null token requests
        // the first page.
        val messageResponse = mService!!.users().messages().list("me").setQ(query).setMaxResults(10L).setPageToken(pageToken).execute()
        if (messageResponse.messages.isNullOrEmpty().not()) {
            // A page shorter than 10, or one without nextPageToken, means no pages remain, so
            // paging stops and the token is cleared.
            if (messageResponse.messages.size < 10 || messageResponse.nextPageToken == null) {
                needMore = false
            }
            // Only a full page of 10 keeps nextPageToken for the next call; for example, a page of
            // 7 sets the token to null and needMore to false.
            if (messageResponse.messages.size >= 10) {
                pageToken = messageResponse.nextPageToken
            } else {
                pageToken = null
            }
        }
        // A null pageToken is stored here as the text "null".
        pToken = pageToken.toString()
        val local = ArrayList<Message>()
        if (messageResponse.messages.isNullOrEmpty().not()) {
            isDataAvailable = true
            messageResponse.messages.forEach { message_id ->
                val response = mService!!.users().messages().get(
                    "me",
                    message_id.id
                ).execute()
                // A later header with the same name overwrites an earlier one, so each name keeps
                // only its last value.
                val headers: MutableMap<String, String> = HashMap()
                response.payload.headers.forEach { header ->
                    headers[header.name] = header.value
                }

                local.add(
                    Message(
                        response.id,
                        response.labelIds,
                        response.snippet,
                        response.payload.mimeType,
                        headers,
                        response.payload.parts,
                        response.internalDate.toLong(),
                        Util().getColorForLetter('E'),
                        response.payload
                    )
                )
                // itemCount grows by one per mapped message and is never reset here, so it
                // accumulates across calls.
                itemCount++

            }
            withContext(Dispatchers.Main) {
                notifyMessagesLoaded(messageResponse, local, clear)
            }
        } else {
            withContext(Dispatchers.Main) {
                refreshEmptyState()
            }
            Log.e("TAG", "getEmailsByLabel: No message in star")
        }
    } catch (e: Exception) {
        // A failure partway through the loop drops every message already mapped in that call.
        Log.e("TAG", "${e.message}")
        withContext(Dispatchers.Main) {
            reportLabelError(e)
        }
    }
}
