/*
 * Moves a sent-page message with the given request body and removes its row. The view-model call
 * is skipped for a null id, while the list and the adapter are updated on the calling thread,
 * which therefore has to be the main thread.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

fun SentOutlookFragment.spamOutlookMessage(messageId : String?, body: MoveToArchiveRequest) {
messageId?.let {
    viewModel.archiveMessage(
        SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
        it,
        body
    )
}
    val position = mAdapter.knowId(messageId.toString())
    // The row is taken out of the list before notifying the adapter, so the reported position
    // matches the removal.
    outlookInboxList.removeAt(position)

    // Clearing the pool drops cached row views.
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(position)
}
