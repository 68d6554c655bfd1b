/*
 * Asks the view model to archive the message with the stored Microsoft access token, then removes
 * its row from the displayed list.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

internal fun SpamOutlookFragment.removeSpamMessage(messageId: String?, request: MoveToArchiveRequest) {
    messageId?.let { viewModel.archiveMessage(
        SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
        it, request) }
    val position = mAdapter.knowId(messageId.toString())
    // Remove from the backing list before notifying, so the adapter sees the shortened list.
    outlookInboxList.removeAt(position)

    binding.apply {
        rvView.recycledViewPool.clear()
        rvView.adapter?.notifyItemRemoved(position)
    }
}
