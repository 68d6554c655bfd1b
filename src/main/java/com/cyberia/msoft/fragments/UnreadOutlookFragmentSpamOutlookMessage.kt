/*
 * Spam action of the unread page. UnreadOutlookFragment.spamOutlookMessage(String?) builds the
 * request from SPAM_PARENT_FOLDER_ID and calls this overload. The overload sends the request
 * through the view model's archive call and removes the row locally.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Archives the message using the stored access token, then removes its row from the list.
 */
fun UnreadOutlookFragment.spamOutlookMessage(
    messageId: String?,
    request: MoveToArchiveRequest,
) {
    // Launched on the main dispatcher because the list and the RecyclerView are changed inside it.
    CoroutineScope(Dispatchers.Main).launch {
        if (messageId != null) {
            viewModel.archiveMessage(
                SharePref.readString(
                    activity,
                    "MICROSOFT_ACCESS_TOKEN",
                    ""
                ), messageId, request
            )
        }
        val index = mAdapter.knowId(messageId.toString())
        // Remove from the backing list before notifying the adapter, both at the same index.
        outlookInboxList.removeAt(index)
        // Recycled views are discarded before the removal is announced.
        binding.rvView.recycledViewPool.clear()
        binding.rvView.adapter?.notifyItemRemoved(index)
    }
}
