package com.cyberia.ui.fragments

import android.util.Log
import android.view.View

import com.cyberia.utils.Util
import com.cyberia.utils.pToken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EmailsByLabelLoader(
    private val label: String,
    private val fragment: InboxFragment,
    private val clear: Boolean
 ) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
        }

        try {
            // Any label not listed here, including an empty one, queries the inbox.
            val query: String = when (label) {
                "archive" -> "in:ALL"
                "pinned" -> "is:pinned"
                "spam" -> "in:SPAM"
                "trash" -> "in:TRASH"
                "sent" -> "in:SENT"
                "attachments" -> "has:attachment"
                "flagged" -> "in:IMPORTANT"
                "drafts" -> "in:DRAFT"
                "unread" -> "in:UNREAD"
                "starred" -> "is:starred"
                else -> "in:INBOX"
            }

            // Fetch the list of message IDs based on the query
            val mListResponse = fragment.mService!!.users().messages().list("me") // "me" represents the authenticated user
                .setQ(query)
                .setMaxResults(10L)
                .setPageToken(fragment.pageToken)
                .execute()
            val messages: List<com.google.api.services.gmail.model.Message>? = mListResponse.getMessages()

            if (!messages.isNullOrEmpty()) {
                // A page shorter than the 10 requested, or one without nextPageToken, is the last
                // one. For example, 7 results set needMore to false and pageToken to null. An empty page leaves both unchanged.
                if (mListResponse.messages.size < 10 || mListResponse.nextPageToken == null) {
                    fragment.needMore = false
                }
                fragment.pageToken =
                    if (mListResponse.messages.size < 10) null else mListResponse.nextPageToken
            }

            // A null token is stored as the text "null".
            pToken = fragment.pageToken.toString()

            val mailList: MutableList<com.cyberia.database.Message> = ArrayList()
            if (!messages.isNullOrEmpty()) {
                fragment.isDataAvailable = true

                // Each message costs one more sequential request. If any of them throws, the whole
                // page is dropped and the catch block runs.
                messages.forEach { message ->
                    val temp: com.google.api.services.gmail.model.Message = fragment.mService!!.users().messages()
                        .get("me", message.id)
                        .execute()

                    // Creating a map from headers for convenience
                    val tempMap: MutableMap<String, String> = HashMap()
                    // If a header name repeats, the last value wins.
                    temp.payload.headers.forEach { header ->
                        tempMap[header.name] = header.value
                    }

                    val mid = temp.id

                    val labelIds = temp.labelIds
                    val snippets = temp.snippet
                    val mimeType = temp.payload.mimeType
                    val parts = temp.payload.parts
                    val internalDate = temp.internalDate
                    // Every message gets the colour for 'E', whatever its sender.
                    val color = Util().getColorForLetter('E')
                    val payload = temp.payload

                    // Create the Message object
                    val message = com.cyberia.database.Message(
                        mid, labelIds, snippets, mimeType, tempMap, parts, internalDate, color, payload
                    )

                    mailList.add(message)
                    // itemCount grows before handleResult runs, once per fetched message.
                    fragment.itemCount++
                }

                // Handle the UI update in the main thread
                withContext(Dispatchers.Main) {
                    fragment.handleResult(mailList, clear)
                }
            } else {
                // No messages returned: show the empty state and stop the refresh indicator
                withContext(Dispatchers.Main) {
                    fragment.binding.apply {
                        // The empty view appears only when nothing is listed yet. Otherwise only
                        // the loading footer is turned off.
                        if (fragment.messageList.isEmpty()) {
                            ivNoData.visibility = View.VISIBLE
                            rvView.visibility = View.GONE
                        } else {
                            fragment.messageAdapter.setLoading(false)
                        }
                        if (fragment.binding.refreshMessages.isRefreshing) {
                            fragment.binding.refreshMessages.isRefreshing = false
                        }
                    }
                }
                Log.e("TAG", "getEmailsByLabel: No message in star")
            }
        } catch (e: Exception) {
            Log.e("TAG", "Error : ${e.message}")
            // Handle errors and update the UI in the main thread
            withContext(Dispatchers.Main) {
                // Runs on Main for failures from both the list call and the per-message fetches.
                fragment.handleException(e)
            }
        }
    }
}
