/*
 * Deletes one message through the view model using the saved access token, then removes its row
 * from the inbox list and recycler view.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

class UnreadOutlookFragmentDeleteOutlookMessage(
    private val messageId: String?,
    private val fragment: UnreadOutlookFragment
) {
    fun execute() {
        messageId?.let { fragment.viewModel.deleteMessage(SharePref.readString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", ""), it) }
        val index = fragment.mAdapter.knowId(messageId.toString())
        fragment.outlookInboxList.removeAt(index)
        // Cached row views are discarded before the removal is announced.
        fragment.binding.rvView.recycledViewPool.clear()
        fragment.binding.rvView.adapter?.notifyItemRemoved(index)
    }
}
