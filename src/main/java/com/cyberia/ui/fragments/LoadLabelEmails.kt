/*
 * Fetches one page of up to ten Gmail messages for a label, expands each into a Message with its
 * headers, and hands the batch to the fragment on the main thread. Paging state lives in the
 * fragment's pageToken and needMore fields plus the shared pToken, so each call continues where
 * the previous page ended. Any failure, including a null mService, lands in the catch and goes to
 * handleLabelException.
 */
package com.cyberia.ui.fragments

import android.util.Log
import com.cyberia.database.Message
import com.cyberia.utils.Util
import com.cyberia.utils.pToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun SpamFragment.loadLabelEmails(label: String, clearOldData: Boolean) {

    try {
        withContext(Dispatchers.Main) {
            onLabelLoadStart()
        }
        // Label names map to Gmail search queries; for example, "sent" gives "in:SENT", and any
        // unlisted label falls back to the inbox.
        val query = when (label) {
            "starred" -> {
                "is:starred"
            }

            "drafts" -> {
                "in:DRAFT"
            }

            "pinned" -> {
                "is:pinned"
            }

            "unread" -> {
                "in:UNREAD"
            }

            "flagged" -> {
                "in:IMPORTANT"
            }

            "archive" -> {
                "in:ALL"
            }

            "attachments" -> {
                "has:attachment"
            }

            "sent" -> {
                "in:SENT"
            }

            "spam" -> {
                "in:SPAM"
            }

            "trash" -> {
                "in:TRASH"
            }

            else -> {
                "in:INBOX"
            }
        }
        // The stored pageToken continues from the last page fetched.
        val messageResponse =
            mService!!.users().messages().list("me").setQ(query).setMaxResults(10)
                .setPageToken(pageToken).execute()
        val messages = messageResponse.messages
        if (!messageResponse.messages.isNullOrEmpty()) {
            // Fewer than 10 results, or no nextPageToken, means this was the last page, so paging
            // stops (and a short page clears the token); an empty response leaves the token unchanged.
            if (messageResponse.messages.size < 10 || messageResponse.nextPageToken == null) {
                needMore = false
            }
            // For example, 10 results with token "abc" keep "abc" for the next call, while 7
            // results reset the token to null.
            pageToken = if (messageResponse.messages.size < 10) null else messageResponse.nextPageToken
        }
        // A null token is stored as the text "null".
        pToken = pageToken.toString()
        if (!messages.isNullOrEmpty()) {
            isDataAvailable = true
        }
        val messageList = ArrayList<Message>()
        if (!messages.isNullOrEmpty()) {
            for (message in messages) {
                // This makes one extra request per listed message, run one after another, to get
                // its payload, headers and labels.
                val messageDetail = mService!!.users().messages().get("me", message.id).execute()
                val headerMap = HashMap<String, String>()
                // Header names are keys, so a repeated header keeps only its last value.
                for (header in messageDetail.payload.headers) {
                    headerMap[header.name] = header.value
                }

                val eachItem = Message(
                    messageId = messageDetail.id,
                    labelIds = messageDetail.labelIds,
                    snippet = messageDetail.snippet,
                    mimeType = messageDetail.payload.mimeType,
                    mapHeader = headerMap,
                    multiPart = messageDetail.payload.parts,
                    emailTime = messageDetail.internalDate,
                    drawable = Util().getColorForLetter('E'),
                    payload = messageDetail.payload,
                )
                messageList.add(eachItem)
                // itemCount grows across calls and is not reset here.
                ++itemCount
            }

            withContext(Dispatchers.Main) {
                handleLabelResult(messageResponse, messageList, clearOldData)
            }

        } else {
            withContext(Dispatchers.Main) {
                refreshLabelViews()
            }
            Log.e("TAG", "getEmailsByLabel: No message in star")
        }
    } catch (e: Exception) {
        Log.e("TAG", e.message.toString())
        withContext(Dispatchers.Main) {
            handleLabelException(e)
        }
    }
}
