/*
 * Archives one message from OutboxOutlookFragment's list. When the id is present, the view model
 * is asked to archive it with the saved access token. The row is then removed from
 * outlookInboxList, and the adapter is notified of that same position.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

internal class OutboxOutlookFragmentArchiveOutlookMessage(
    private val messageId: String?,
    private val fragment: OutboxOutlookFragment,
    private val request: MoveToArchiveRequest
) {
    suspend fun execute() {
        if (messageId != null) {
            // Arguments are positional: token, message id, then the move request. execute suspends
            // until archiveMessage returns, so the row is removed only afterwards.
            fragment.viewModel.archiveMessage(
                SharePref.readString(
                    fragment.activityContext,
                    "MICROSOFT_ACCESS_TOKEN",
                    ""
                ),
                messageId,
                request
            )
        }

        // The looked-up position drives both the list removal and the notification below, keeping
        // list and adapter aligned.
        val position = fragment.mAdapter.knowId(messageId.toString())
        fragment.outlookInboxList.removeAt(position)
        // The pool is cleared so rvView does not reuse a recycled view for the removed row.
        fragment.binding.rvView.recycledViewPool.clear()
        // With no adapter attached, the row leaves the list unannounced.
        val adapter = fragment.binding.rvView.adapter ?: return
        adapter.notifyItemRemoved(position)
    }
}
