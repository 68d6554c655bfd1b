/*
 * Loads one page of a Gmail label query for TrashFragment and hands the result back on the main
 * thread. The label name becomes a search query, and up to 10 message ids are listed starting from
 * pageToken. The fragment's needMore and pageToken are updated, along with the shared pToken. Each
 * message is then fetched, and its headers become a name-to-value map inside a local Message. A
 * non-empty page goes to handleLabelResult, an empty one to showLabelState, and any exception to
 * reportLabelError.
 */
package com.cyberia.ui.fragments

import android.util.Log
import com.cyberia.database.Message
import com.cyberia.utils.Util
import com.cyberia.utils.pToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches one page of up to 10 messages, then makes one blocking get call per message. Only the UI
 * callbacks switch to Main.
 */
internal suspend fun TrashFragment.loadEmailsByLabel(label: String, clear: Boolean) {
    // onLabelLoadStart runs before the query starts, so the UI can react before any network wait.
    try {
        withContext(Dispatchers.Main) {
            onLabelLoadStart()
        }
        // Any unlisted label falls back to the inbox query.
        val queryFilter: String = when (label) {
            "inbox" -> "in:INBOX"
            "starred" -> "is:starred"
            "sent" -> "in:SENT"
            "drafts" -> "in:DRAFT"
            "spam" -> "in:SPAM"
            "trash" -> "in:TRASH"
            "unread" -> "in:UNREAD"
            "pinned" -> "is:pinned"
            "flagged" -> "in:IMPORTANT"
            "attachments" -> "has:attachment"
            "archive" -> "in:ALL"
            else -> "in:INBOX"
        }
        // "me" is the Gmail API's alias for the account the credential is signed in as.
        val userId = "me"
        val messageResponse =
            mService!!.users().messages().list(userId).setQ(queryFilter).setMaxResults(10)
                .setPageToken(pageToken).execute()
        // A page with fewer than 10 messages is the last one, so needMore becomes false and
        // pageToken null; a full page without nextPageToken stops paging too. An empty page
        // leaves both unchanged.
        if (!messageResponse.messages.isNullOrEmpty()) {
            if (messageResponse.messages.size < 10 || messageResponse.nextPageToken == null)
                needMore = false
            pageToken =
                if (messageResponse.messages.size >= 10) messageResponse.nextPageToken else null
        }
        // pToken gets the text of pageToken, so once paging ends it holds the string "null", not a
        // Kotlin null.
        pToken = pageToken.toString()
        val messageListReceived: ArrayList<Message>?

        val messageWithQuery: List<com.google.api.services.gmail.model.Message>? =
            messageResponse.messages
        messageListReceived = arrayListOf()
        if (!messageWithQuery.isNullOrEmpty()) {
            // isDataAvailable becomes true on the first non-empty page; nothing here sets it back
            // to false.
            isDataAvailable = true
            messageWithQuery.forEach { msg ->
                val message: com.google.api.services.gmail.model.Message =
                    mService!!.users().messages().get(userId, msg.id).execute()
                // If a header name repeats, the later value overwrites the earlier one.
                val headerMap = hashMapOf<String, String>()
                message.payload.headers.forEach { header ->
                    headerMap[header.name] = header.value
                }
                messageListReceived.add(
                    Message(
                        message.id,
                        message.labelIds,
                        message.snippet,
                        message.payload.mimeType,
                        headerMap,
                        message.payload.parts,
                        message.internalDate,
                        Util().getColorForLetter('E'),
                        message.payload
                    )
                )
                // itemCount only grows here, by one per message fetched.
                itemCount += 1
            }
            withContext(Dispatchers.Main) {
                handleLabelResult(messageResponse, messageListReceived, clear)
            }
        } else {
            withContext(Dispatchers.Main) {
                showLabelState()
            }
            Log.e("TAG", "getEmailsByLabel: No message in star")
        }
    } catch (e: Exception) {
        // Any failure from the list or get calls is logged and then reported on the main thread.
        Log.e("TAG", e.message.toString())
        withContext(Dispatchers.Main) {
            reportLabelError(e)
        }
    }
}
