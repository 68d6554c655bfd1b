/*
 * Archives one message through the fragment's view model using the saved access token, then
 * removes its row from the inbox list and the recycler view.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

class UnreadOutlookFragmentArchiveOutlookMessage(
    private val messageId: String?,
    private val fragment: UnreadOutlookFragment,
    private val archiveRequest: MoveToArchiveRequest
) {
    fun execute() {
        messageId?.let { fragment.viewModel.archiveMessage(SharePref.readString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", ""), it, archiveRequest) }
        val index = fragment.mAdapter.knowId(messageId.toString())
        // The same index drives both the list removal and the adapter notification, so the two
        // stay in step.
        fragment.outlookInboxList.removeAt(index)
        fragment.binding.rvView.recycledViewPool.clear()
        fragment.binding.rvView.adapter?.notifyItemRemoved(index)
    }
}
