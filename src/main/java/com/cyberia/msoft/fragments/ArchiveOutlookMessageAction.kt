/*
 * Sends an archive request for one message through the fragment's view model. It then drops that
 * message from the fragment's list and tells the RecyclerView which position disappeared.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

/**
 * ArchiveOutlookMessageAction - Archives an outlook message and removes it from the list
 */
class ArchiveOutlookMessageAction(
    private val messageId: String?,
    private val fragment: ArchiveOutlookFragment,
    private val request: MoveToArchiveRequest
) {
    
    suspend operator fun invoke() {
        // With a null id no archive request is sent, but the local removal below still runs.
        messageId?.let {
            fragment.viewModel.archiveMessage(
                SharePref.readString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", ""),
                it,
                request
            )
        }

        val pos = fragment.mAdapter.knowId(messageId.toString())
        fragment.outlookInboxList.removeAt(pos)
        fragment.binding.rvView.recycledViewPool.clear()
        fragment.binding.rvView.adapter?.notifyItemRemoved(pos)
    }
}
