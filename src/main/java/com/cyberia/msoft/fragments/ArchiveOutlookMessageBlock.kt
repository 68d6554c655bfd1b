/*
 * Archives one inbox message through the fragment's view model using the saved access token, then
 * removes that message's row from the fragment's list and recycler view.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

class ArchiveOutlookMessageBlock(
    private val messageId: String?,
    private val fragment: OutlookInboxFragment,
    private val request: MoveToArchiveRequest
) {
    suspend fun execute() {
        messageId?.let {
            fragment.viewModel.archiveMessage(
                SharePref.readString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", ""),
                it,
                request
            )
        }
        // The same index drives both the list removal and the adapter notification.
        val position = fragment.mAdapter.knowId(messageId.toString())
        fragment.outlookInboxList.removeAt(position)
        fragment.binding.rvView.recycledViewPool.clear()
        fragment.binding.rvView.adapter?.notifyItemRemoved(position)
    }
}
