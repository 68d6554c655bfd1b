/*
 * Deletes one inbox message through the fragment's view model with the saved token, then removes
 * its row locally.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

class DeleteOutlookMessageBlock(
    private val messageId: String?,
    private val fragment: OutlookInboxFragment
) {
    suspend fun execute() {

        // A null id skips the server call, yet the local removal below still runs.
        messageId?.let {
            fragment.viewModel.deleteMessage(
                SharePref.readString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", ""),
                it)
        }
        val position = fragment.mAdapter.knowId(messageId.toString())
        fragment.outlookInboxList.removeAt(position)
        fragment.binding.rvView.recycledViewPool.clear()
        fragment.binding.rvView.adapter?.notifyItemRemoved(position)
    }
}
