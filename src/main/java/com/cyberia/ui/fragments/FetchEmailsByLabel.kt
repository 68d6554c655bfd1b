/*
 * Loads one page of up to ten Gmail messages for a label name, builds Message objects from their
 * headers and payload, and hands them to handleResult on the main thread. Paging state lives on
 * the fragment: pageToken is sent with each request and replaced from the response, needMore drops
 * to false once a page comes back short or without a next token, and pToken keeps a string copy.
 * The Gmail calls use blocking execute(), and all view work is switched to Dispatchers.Main. Any
 * exception is logged and given to handleException.
 */
package com.cyberia.ui.fragments

import android.util.Log
import android.view.View

import com.cyberia.database.Message
import com.cyberia.utils.Util
import com.cyberia.utils.pToken
import com.google.api.services.gmail.model.ListMessagesResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AttachmentFragment.fetchEmailsByLabel(label: String, clear: Boolean) {
    try {

        // Label names map to Gmail search queries passed to setQ; any unrecognised name falls back
        // to the inbox query.
        val labelId = when (label) {
            "inbox" -> "in:INBOX"
            "starred" -> "is:starred"
            "trash" -> "in:TRASH"
            "attachments" -> "has:attachment"
            "spam" -> "in:SPAM"
            "sent" -> "in:SENT"
            "drafts" -> "in:DRAFT"
            "unread" -> "in:UNREAD"
            "pinned" -> "is:pinned"
            "flagged" -> "in:IMPORTANT"
            "archive" -> "in:ALL"

            else -> {
                "in:INBOX"
            }
        }


        // A null pageToken asks for the first page; a null mService makes !! throw into the catch
        // below.
        val result: ListMessagesResponse = mService!!.users().messages().list("me")
            .setQ(labelId)
            .setMaxResults(10)
            .setPageToken(pageToken).execute()
        if (result.messages?.isNotEmpty() == true) {

            // A full page of 10 keeps nextPageToken for the next call; a shorter page clears the
            // token and sets needMore to false, as does a page without nextPageToken.
            if (result.messages.size < 10 || result.nextPageToken == null)
                needMore = false
            pageToken = if (result.messages.size >= 10) result.nextPageToken else null
        }
        // A null token becomes the literal string "null" here.
        pToken = pageToken.toString()
        val list: ArrayList<Message> = ArrayList<Message>()


        // A null messages list counts as empty and takes the no-data branch.
        if (result.messages.isNullOrEmpty().not()) {

            isDataAvailable = true

            for (ids in result.messages) {
                // Each id costs one more blocking request, so a full page makes eleven calls.
                val singleMessage = mService!!.users().messages().get("me", ids.id).execute()
                val msgDetail = HashMap<String, String>()

                // If a header name repeats, the last value wins.
                singleMessage.payload.headers.forEach {
                    val key = it.name
                    val value = it.value
                    msgDetail[key] = value
                }

                list.add(
                    Message(
                        singleMessage.id,
                        singleMessage.labelIds,
                        singleMessage.snippet,
                        singleMessage.payload.mimeType,
                        msgDetail,
                        singleMessage.payload.parts,
                        singleMessage.internalDate,
                        drawable = Util().getColorForLetter('E'),
                        singleMessage.payload
                    )

                )

                itemCount++

            }

            withContext(Dispatchers.Main) {
                result.messages.last().id == list.last().messageId.toString()

                handleResult(list, clear)

            }
        } else {
            withContext(Dispatchers.Main) {
                // The placeholder replaces the list only when nothing has been loaded before;
                // otherwise only the loading indicator is turned off.
                if (messageList.isEmpty()) {
                    // Show placeholder for no data if list is empty
                    binding.ivNoData.visibility = View.VISIBLE
                    binding.rvView.visibility = View.GONE
                } else {
                    // Update loading state if there is data
                    messageAdapter.setLoading(false)
                }
                if (binding.refreshMessages.isRefreshing)
                    binding.refreshMessages.isRefreshing = false
            }
            Log.e("TAG", "getEmailsByLabel: No message in star")
        }
    } catch (userRecoverable: Exception) {
        Log.e("TAG", userRecoverable.message.toString())
        withContext(Dispatchers.Main) {
            handleException(userRecoverable)
        }
    }
}
