/*
 * Archives one Outlook message and then drops it from the fragment's inbox list and RecyclerView.
 * The archive call uses the access token read from SharePref, and no result from that call is used
 * by the local list update that follows.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

class FlaggedOutlookSpamMessage(
    private val messageId: String?,
    private val fragment: FlaggedOutlookFragment,
    private val request: MoveToArchiveRequest
) {
    fun run() {
        // The archive request is sent only when messageId is non-null.
        messageId?.let {
            fragment.viewModel.archiveMessage(
                SharePref.readString(
                    fragment.activity,
                    "MICROSOFT_ACCESS_TOKEN",
                    ""
                ), messageId, request
            )
        }
        // The position is looked up before removeAt, so the list removal and notifyItemRemoved use
        // the same index.
        val position = fragment.mAdapter.knowId(messageId.toString())
        fragment.outlookInboxList.removeAt(position)
        // Clearing the pool discards cached row views before the removal is announced to the
        // adapter.
        fragment.binding.rvView.recycledViewPool.clear()
        fragment.binding.rvView.adapter?.notifyItemRemoved(position)
    }
}
