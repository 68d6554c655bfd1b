/*
 * Archives one message through the fragment's view model, using the access token saved in shared
 * preferences, and then removes that message's row from the fragment's list and its RecyclerView.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

class ArchiveOutlookMessageTask(
    private val messageId: String?,
    private val fragment: FlaggedOutlookFragment,
    private val request: MoveToArchiveRequest
) {
    suspend operator fun invoke() {
        if (messageId != null) {
            fragment.viewModel.archiveMessage(
                SharePref.readString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", ""),
                messageId,
                request
            )
        }
        // The one position from knowId drives both the list removal and the adapter notice, so the
        // list and adapter stay in step.
        fragment.mAdapter.knowId(messageId.toString()).also {
            fragment.outlookInboxList.removeAt(it)
            fragment.binding.rvView.recycledViewPool.clear()
            fragment.binding.rvView.adapter?.notifyItemRemoved(it)
        }
    }
}
