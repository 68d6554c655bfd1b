/*
 * Loads one page of up to ten messages for a label from the mail service, fetches each one in
 * full, turns them into Message summaries and hands them to the fragment on the main thread. The
 * fragment's pageToken and needMore hold paging state between calls, so each call continues from
 * where the last one stopped. The UI hooks run on Dispatchers.Main, while the network calls run on
 * the caller's dispatcher.
 */
package com.cyberia.ui.fragments

import android.util.Log
import com.cyberia.database.Message
import com.cyberia.utils.Util
import com.cyberia.utils.pToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SentFragment.getEmailsByLabelCoroutine(
    label: String,
    clear: Boolean
) {
    try {
        withContext(Dispatchers.Main) { onLabelLoadStart() }

        // Any label not listed falls back to the inbox query, so "foo" searches "in:INBOX".
        val searchQuery = when (label) {
            "inbox" -> "in:INBOX"
            "unread" -> "in:UNREAD"
            "pinned" -> "is:pinned"
            "starred" -> "is:starred"
            "trash" -> "in:TRASH"
            "drafts" -> "in:DRAFT"
            "sent" -> "in:SENT"
            "attachments" -> "has:attachment"
            "spam" -> "in:SPAM"
            "flagged" -> "in:IMPORTANT"
            "archive" -> "in:ALL"
            else -> "in:INBOX"
        }

        val listResponse = mService!!
            .users()
            .messages()
            .list("me")
            .setQ(searchQuery)
            .setMaxResults(10L)
            .setPageToken(pageToken)
            .execute()

        if (!listResponse.messages.isNullOrEmpty()) {
            // A page shorter than 10 messages, or one without nextPageToken, is the last one
            if (listResponse.messages.size < 10 || listResponse.nextPageToken == null) {
                needMore = false
            }
            // A full page of 10 keeps the next token, while a page of 7 sets pageToken to null and
            // needMore to false.
            pageToken =
                if (listResponse.messages.size >= 10) listResponse.nextPageToken else null
        }
        // When pageToken is null, pToken becomes the string "null".
        pToken = pageToken.toString()

        val emailBeans = ArrayList<Message>()
        val messages = listResponse.messages
        if (!messages.isNullOrEmpty()) {
            this.isDataAvailable = true
            for (messageItem in messages) {
                // This makes one extra request per listed message, so a page costs up to 11
                // requests.
                val message = mService!!.users().messages().get("me", messageItem.id).execute()
                val headers = hashMapOf<String, String>()
                // If two headers share a name, the later one overwrites the earlier one.
                for (item in message.payload.headers) {
                    headers[item.name] = item.value
                }

                val emailSummary = Message(
                    message.id,
                    message.labelIds,
                    message.snippet,
                    message.payload.mimeType,
                    headers,
                    message.payload.parts,
                    message.internalDate,
                    Util().getColorForLetter('E'),
                    message.payload
                )
                emailBeans.add(emailSummary)
                this.itemCount++
            }

            withContext(Dispatchers.Main) {
                checkLastMessage(listResponse, emailBeans, clear)
            }
            return
        }

        // This is reached only when the page held no messages.
        withContext(Dispatchers.Main) { finishLabelLoad() }
        Log.e("TAG", "getEmailsByLabel: No message in star")
    } catch (exception: Exception) {
        Log.e("TAG", exception.message.toString())
        withContext(Dispatchers.Main) { reportLoadException(exception) }
    }
}
