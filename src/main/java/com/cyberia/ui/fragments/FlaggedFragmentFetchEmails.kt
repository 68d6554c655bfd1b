/*
 * Fetches one page of up to 10 Gmail messages for a label into FlaggedFragment. It maps the label
 * to a search query, lists ids with pageToken, makes one get request per id, builds Message
 * objects and passes them to handleResult on the main thread. It updates needMore, pageToken, the
 * shared pToken, isDataAvailable and itemCount. An empty page is handled in place: it either shows
 * the no-data image or stops the loading footer. Any exception goes to handleException on Main.
 */
package com.cyberia.ui.fragments

import android.util.Log
import android.view.View
import com.cyberia.database.Message
import com.cyberia.utils.Util
import com.cyberia.utils.pToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FlaggedFragment.fetchEmails(label: String, clearData: Boolean) {

    try {

        withContext(Dispatchers.Main) {
        }

        // Gmail search query for the requested label
        val query: String = when (label) {
            "inbox" -> "in:INBOX"
            "sent" -> "in:SENT"
            "archive" -> "in:ALL"
            "spam" -> "in:SPAM"
            "trash" -> "in:TRASH"
            "drafts" -> "in:DRAFT"
            "unread" -> "in:UNREAD"
            "flagged" -> "in:IMPORTANT"
            "starred" -> "is:starred"
            "pinned" -> "is:pinned"
            "attachments" -> "has:attachment"
            else -> "in:INBOX"
        }

        // execute() is a blocking network call, so this runs off the main thread and switches to
        // Main only for UI work.
        val messagesResponse = mService!!.users().messages().list("me")
            .setQ(query)
            .setMaxResults(10L)
            .setPageToken(pageToken)
            .execute()

        if (!messagesResponse.messages.isNullOrEmpty()) {
            // A page of fewer than 10, or one with no nextPageToken, is taken as the last one. For
            // example, 7 results stops further loading and clears the token.
            if (messagesResponse.messages.size < 10 || messagesResponse.nextPageToken == null) needMore = false

            pageToken =
                if (messagesResponse.messages.size >= 10)
                    messagesResponse.nextPageToken
                else
                    null
        }

        // The token is stored even when null, as the text "null". A page without messages keeps
        // the previous token.
        pToken = pageToken.toString()
        val messages = ArrayList<Message>()

        if (!messagesResponse.messages.isNullOrEmpty()) {
            // Set once any page has messages; nothing here resets it.
            isDataAvailable = true
            for (messageItem in messagesResponse.messages) {

                // Each listed message costs one more get request, so up to 10 per page.
                val message = mService!!.users().messages().get("me", messageItem.id).execute()
                val header = HashMap<String, String>()

                // If a header name repeats, the later value overwrites the earlier one.
                for (item in message.payload.headers)
                    header[item.name] = item.value

                val messageId = message.id
                val labelIds = message.labelIds
                val snippet = message.snippet
                val mimeType = message.payload.mimeType
                val parts = message.payload.parts
                val internalDate = message.internalDate
                // Every message gets the colour for the fixed letter 'E', not one based on its
                // sender.
                val color = Util().getColorForLetter('E')
                val payload = message.payload
                messages.add(
                    Message(
                        messageId,
                        labelIds,
                        snippet,
                        mimeType,
                        header,
                        parts,
                        internalDate,
                        color,
                        payload
                    )
                )
                // Counts every message fetched across all pages; the count is not reset here.
                itemCount += 1
            }

            withContext(Dispatchers.Main) {
                val lastItemResponse = messagesResponse.messages.last()
                val lastItemJson = messages.last()
                lastItemResponse.id == lastItemJson.messageId.toString()
                // clearData is passed through unchanged from the caller.
                handleResult(messages, clearData)
            }

        } else {

            withContext(Dispatchers.Main) {

                // An empty page shows the no-data view only when nothing was loaded before.
                // Otherwise it just stops the loading footer.
                if (messageList.isEmpty()) {
                    binding.ivNoData.visibility = View.VISIBLE
                    binding.rvView.visibility = View.GONE
                } else {
                    messageAdapter.setLoading(false)
                }

                // Stops any pull-to-refresh spinner that is still showing once the empty page is
                // handled.
                if (binding.refreshMessages.isRefreshing) binding.refreshMessages.isRefreshing =
                    false
            }

            Log.e("TAG", "getEmailsByLabel: No message in star")
        }

    } catch (e: Exception) {
        Log.e("TAG", e.message.toString())

        // Any failure, including from either execute(), is reported to handleException on Main.
        withContext(Dispatchers.Main) { handleException(e) }
    }


}
