/*
 * Loads one page of up to ten Gmail messages for a label and hands them to the fragment. The label
 * name picks a search query, and the list call resumes from the page token stored on the fragment.
 * Each listed id is then fetched in full and turned into a Message that carries a header map.
 * Paging state (needMore, pageToken, itemCount) lives on the fragment and is updated here, so each
 * call continues where the last one stopped. Results and errors reach the fragment on the main
 * thread, and an empty page shows the no-data view or turns off loading.
 */
package com.cyberia.ui.fragments

import android.util.Log
import android.view.View

import com.cyberia.database.Message
import com.cyberia.utils.Util
import com.cyberia.utils.pToken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchLabelEmails(label: String, unreadFragment: UnreadFragment, clear: Boolean) {
    private val label = label
    /**
     * Not read here; only passed through to handleResult.
     */
    private val clear = clear
    private val fragment = unreadFragment
    suspend fun run(){
        try {
            withContext(Dispatchers.Main){
            }

            var query = "in:INBOX"
            // Any label not listed, including unknown ones, gets the inbox query.
            when (label) {
                "starred" -> query = "is:starred"
                "drafts" -> query = "in:DRAFT"
                "pinned" -> query = "is:pinned"
                "unread" -> query = "in:UNREAD"
                "flagged" -> query = "in:IMPORTANT"
                "archive" -> query = "in:ALL"
                "attachments" -> query = "has:attachment"
                "sent" -> query = "in:SENT"
                "spam" -> query = "in:SPAM"
                "inbox" -> query = "in:INBOX"
                "trash" -> query = "in:TRASH"
                else -> query = "in:INBOX"
            }

            // Page size is fixed at ten, which the last-page checks below rely on; an unset
            // mService throws here and lands in the catch.
            val response = fragment.mService!!.users().messages().list("me").setQ(query).setMaxResults(10)
                .setPageToken(fragment.pageToken).execute()
            val messages = response.messages
            if (messages != null && messages.isNotEmpty()) {

                // Fewer than ten results, or no next page token, marks the last page, so no
                // further loading is requested.
                if (response.messages.size < 10 || response.nextPageToken == null) {
                    fragment.needMore = false
                }
                // A full page keeps the returned token, which may be null, while a short page
                // clears it; an empty page leaves the token unchanged.
                if (response.messages.size >= 10) {
                    fragment.pageToken = response.nextPageToken
                }else{
                    fragment.pageToken = null
                }
            }
            // A null token becomes the text "null" here, since toString on a null String? yields
            // that.
            pToken = fragment.pageToken.toString()
            val data = ArrayList<Message>()
            if (messages != null && messages.isNotEmpty()) {
                fragment.isDataAvailable = true
                // Each listed id costs one extra get request, so a full page takes eleven calls in
                // all.
                for (messageGet in messages) {
                    val message =
                        fragment.mService!!.users().messages().get("me", messageGet.id).execute()
                    val headerList = message.payload.headers
                    val headerMap = HashMap<String, String>()
                    for (header in headerList) {
                        // A header name seen twice keeps only its last value.
                        headerMap[header.name] = header.value
                    }
                    val messageId = message.id
                    val label_id = message.labelIds
                    val snippet = message.snippet
                    val messageType = message.payload.mimeType
                    val parts = message.payload.parts
                    val internalDate = message.internalDate
                    // Every message gets the same color, taken from the fixed letter 'E'.
                    val color = Util().getColorForLetter('E')
                    val payload = message.payload

                    val fetchedMessage = Message(
                        messageId,
                        label_id,
                        snippet,
                        messageType,
                        headerMap,
                        parts,
                        internalDate,
                        color,
                        payload,
                    )
                    data.add(fetchedMessage)
                    // itemCount keeps growing across calls and is never reset in this class.
                    fragment.itemCount += 1
                }
                withContext(Dispatchers.Main){
                    if(response.messages.last().id == data.last().messageId.toString()){
                    }
                    fragment.handleResult(data, clear)
                }
            } else {
                withContext(Dispatchers.Main){
                    val binding = fragment.binding
                    // With nothing shown yet, the empty view replaces the list; otherwise only the
                    // adapter's loading state is turned off.
                    if(fragment.messageList.isEmpty()){
                        binding.ivNoData.visibility = View.VISIBLE
                        binding.rvView.visibility = View.GONE
                    }else{
                        fragment.messageAdapter.setLoading(false)
                    }
                    // Stops the pull-to-refresh indicator if this load came from a refresh.
                    if( fragment.binding.refreshMessages.isRefreshing){
                        fragment.binding.refreshMessages.isRefreshing = false
                    }
                }
                Log.e("TAG", "getEmailsByLabel: No message in star" )
            }
        } catch (e: Exception) {
            // If the exception has no message, this logs the text "null".
            Log.e("TAG", e.message.toString())
            // The fragment handles the error on the main thread, as with results.
            withContext(Dispatchers.Main){
                fragment.handleException(e)

            }
        }

    }
}
