/*
 * Sends a delete request for one message through the fragment's view model. It then removes that
 * message's row from the fragment's list and notifies the RecyclerView of the removed position.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

/**
 * DeleteOutlookMessageAction - Handles deletion of outlook messages
 */
class DeleteOutlookMessageAction(
    private val messageId: String?,
    private val fragment: ArchiveOutlookFragment
) {
    
    suspend operator fun invoke() {
        messageId?.let {
            fragment.viewModel.deleteMessage(
                SharePref.readString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", ""),
                it
            )
        }

        val pos = fragment.mAdapter.knowId(messageId.toString())
        // The list entry is removed before notifyItemRemoved, so the adapter's item count already
        // matches what it is told.
        fragment.outlookInboxList.removeAt(pos)
        fragment.binding.rvView.recycledViewPool.clear()
        fragment.binding.rvView.adapter?.notifyItemRemoved(pos)
    }
}
