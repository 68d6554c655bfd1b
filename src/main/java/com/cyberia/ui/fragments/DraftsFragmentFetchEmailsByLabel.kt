/*
 * Loads one page of up to 10 Gmail messages for a label into DraftsFragment. It maps the label to
 * a search query and lists message ids using the fragment's pageToken. It then fetches each
 * message in full, builds Message objects and hands them to labelResults on the main thread. Every
 * message gets the colour for the fixed letter 'E'. Along the way it updates needMore, pageToken,
 * the shared pToken, isDataAvailable and itemCount. Empty pages go to updateLabelViews and
 * exceptions go to handleLabelError. Each execute() blocks, so the function must be called off the
 * main thread.
 */
package com.cyberia.ui.fragments

import android.util.Log
import com.cyberia.database.Message
import com.cyberia.utils.Util
import com.cyberia.utils.pToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DraftsFragment.fetchEmailsByLabel(label: String, clear: Boolean) {
    try {
        // The start hook runs on Main before any network request is made.
        withContext(Dispatchers.Main) { onLabelLoadStart() }
        // Unknown labels fall back to the inbox query.
        val query = when (label) {
            "trash" -> {
                "in:TRASH"
            }

            "archive" -> {
                "in:ALL"
            }

            "drafts" -> {
                "in:DRAFT"
            }

            "flagged" -> {
                "in:IMPORTANT"
            }

            "attachments" -> {
                "has:attachment"
            }

            "spam" -> {
                "in:SPAM"
            }

            "unread" -> {
                "in:UNREAD"
            }

            "sent" -> {
                "in:SENT"
            }

            "starred" -> {
                "is:starred"
            }

            "pinned" -> {
                "is:pinned"
            }

            "inbox" -> {
                "in:INBOX"
            }

            else -> {
                "in:INBOX"
            }
        }
        //receive the response
        val response = mService!!.users().messages().list("me")
            .setQ(query)
            .setMaxResults(10L)
            .setPageToken(pageToken)
            .execute()

        //checking null of the response
        if (!response.messages.isNullOrEmpty()) {
            // Pages hold at most 10 messages, so a shorter page, or one without nextPageToken, is
            // the last: for example, 7 results stop paging and clear the token.
            if (response.messages.size < 10 || response.nextPageToken == null) {
                // Once this is false, the drafts scroll listener stops requesting pages, because
                // it checks needMore before fetching.
                needMore = false
            }

            //getting next page token for next page
            pageToken = if (response.messages.size >= 10) {
                // Only a full page keeps the server's token, and that token may itself be null.
                response.nextPageToken
            } else {
                // A null token is later saved as the text "null".
                null
            }
        }

        //saving the page token
        pToken = pageToken.toString()

        //creating list of message to send it to handle result
        val messageListReceived = ArrayList<Message>()
        if (!response.messages.isNullOrEmpty()) {
            // Set only when a page has messages and never cleared here.
            isDataAvailable = true
            // Makes one blocking get request per message, one at a time; only UI steps switch to
            // Main.
            for (message in response.messages) {

                //getting all the details of email using message id
                val messageInDetail =
                    mService!!.users().messages().get("me", message.id).execute()

                //creating map of custom parameter by payload->headers->(name,value)
                val map = HashMap<String, String>()
                // Headers are flattened into a name-to-value map, which becomes the Message's
                // mapHeader.
                val headers = messageInDetail.payload.headers
                for (header in headers) {
                    val param = header.name
                    val value = header.value
                    // Repeated header names keep the last value seen.
                    map[param] = value
                }

                //adding message in the finale message list
                messageListReceived.add(
                    Message(
                        messageId = messageInDetail.id,
                        labelIds = messageInDetail.labelIds,
                        snippet = messageInDetail.snippet,
                        mimeType = messageInDetail.payload.mimeType,
                        mapHeader = map,
                        multiPart = messageInDetail.payload.parts,
                        emailTime = messageInDetail.internalDate,
                        drawable = Util().getColorForLetter('E'),
                        payload = messageInDetail.payload
                    )
                )
                //some counters
                itemCount += 1
            }

            //sending the finale message list to handle result
            withContext(Dispatchers.Main) {
                // labelResults receives the raw list response as well as the built messages and
                // the caller's clear flag.
                labelResults(response, messageListReceived, clear)
            }
        } else {
            //no messages: update the empty views
            withContext(Dispatchers.Main) { updateLabelViews() }
            // An empty page leaves needMore and pageToken as they were.
            Log.e("TAG", "getEmailsByLabel: No message in star")
        }
    } catch (e: Exception) {
        // Any failure lands here, including a null mService from the !! checks.
        Log.e("TAG", e.message.toString())
        // The error handler runs on Main so it can touch views.
        withContext(Dispatchers.Main) { handleLabelError(e) }
    }
}
