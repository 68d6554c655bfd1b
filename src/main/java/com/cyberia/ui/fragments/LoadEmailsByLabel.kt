/*
 * Loads one page of up to ten Gmail messages for a folder or filter name and passes them to the
 * fragment. The name becomes a Gmail search query, and the list call resumes from the stored
 * pageToken. Each listed message is then fetched in full and turned into a database Message with a
 * header map. The fragment's pageToken, needMore, pToken, isDataAvailable and itemCount carry
 * paging state between calls. The execute() calls block, and view work is switched to the main
 * dispatcher.
 */
package com.cyberia.ui.fragments

import android.util.Log
import android.view.View

import com.cyberia.utils.Util
import com.cyberia.utils.pToken
import com.google.api.services.gmail.model.ListMessagesResponse
import com.google.api.services.gmail.model.Message

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AllMailFragment.loadEmailsByLabel(label: String, isFirstTime: Boolean) {
    try {
        withContext(Dispatchers.Main) {
        }
        // Unknown names fall back to the inbox query; for example "starred" gives "is:starred" and
        // "foo" gives "in:INBOX".
        val query = when (label) {
            "inbox" -> {
                "in:INBOX"
            }

            "sent" -> {
                "in:SENT"
            }

            "pinned" -> {
                "is:pinned"
            }

            "spam" -> {
                "in:SPAM"
            }

            "drafts" -> {
                "in:DRAFT"
            }

            "trash" -> {
                "in:TRASH"
            }

            "starred" -> {
                "is:starred"
            }

            "unread" -> {
                "in:UNREAD"
            }

            "archive" -> {
                "in:ALL"
            }

            "flagged" -> {
                "in:IMPORTANT"
            }

            "attachments" -> {
                "has:attachment"
            }

            else -> {
                "in:INBOX"
            }
        }
        // A null mService makes the !! throw, which lands in the catch below.
        val response: ListMessagesResponse =
            mService!!.users()
                    .messages()
                    .list("me")
                    .setQ(query)
                    .setMaxResults(10)
                    .setPageToken(pageToken)
                    .execute()
        val messages = response.messages
        // A page shorter than 10, or one without nextPageToken, is treated as the last: no more
        // loading and the token is cleared.
        // An empty response leaves both unchanged.
        if (!messages.isNullOrEmpty()) {
            if (response.messages.size < 10 || response.nextPageToken == null) {
                needMore = false
            }
            pageToken = if (response.messages.size >= 10) {
                response.nextPageToken
            } else {
                null
            }
        }
        // Kotlin's toString on a null pageToken stores the text "null" in pToken.
        pToken = pageToken.toString()
        val emailList = ArrayList<com.cyberia.database.Message>()
        if (!messages.isNullOrEmpty()) {
            isDataAvailable = true
            for (message in messages)
            {
                // One extra request per listed message, so a full page costs eleven blocking calls
                // before anything reaches the UI.
                val msg: Message =
                        mService!!.users()
                                .messages()
                                .get("me", message.id)
                                .execute()
                val headers = msg.payload.headers
                val headersMap = HashMap<String, String>()
                // If a header name repeats, the later value replaces the earlier one.
                for (header in headers) {
                    headersMap[header.name] = header.value
                }
                // The colour argument is always computed from the letter 'E', not from anything in
                // the message.
                val allMessages =
                        com.cyberia.database.Message(
                                msg.id,
                                msg.labelIds,
                                msg.snippet,
                                msg.payload.mimeType,
                                headersMap,
                                msg.payload.parts,
                                msg.internalDate,
                                Util().getColorForLetter('E'),
                                msg.payload
                        )
                emailList.add(allMessages)
                itemCount++
            }
            withContext(Dispatchers.Main) {
                messages.last().id == emailList.last().messageId.toString()
                handleResult(emailList, isFirstTime)
            }
            // Returning here keeps the empty-page handling below from also running.
            return
        }
        // Reached only when the page is null or empty: if nothing is shown yet, the no-data image
        // replaces the list, otherwise the adapter's loading state is turned off; a running
        // pull-to-refresh is stopped either way.
        withContext(Dispatchers.Main) {
            if (messageList.isEmpty()) {
                binding.ivNoData.visibility =
                        View.VISIBLE
                binding.rvView.visibility = View.GONE
            } else messageAdapter.setLoading(false)
            if (binding.refreshMessages.isRefreshing)
                binding.refreshMessages.isRefreshing =
                        false
        }
        Log.e(
                "TAG",
                "getEmailsByLabel: No message in star"
        )
    } catch (e: Exception) {
        // Any exception, from the network calls or the !! above, is logged and then passed to
        // handleException on the main thread.
        Log.e(
                "TAG",
                e.message.toString()
        )
        withContext(Dispatchers.Main) {
            handleException(e)
        }
    }
}
