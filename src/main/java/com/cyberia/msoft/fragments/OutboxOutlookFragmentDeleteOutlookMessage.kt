/*
 * Deletes one message from OutboxOutlookFragment. A non-null id is sent to the view model's
 * deleteMessage with the saved access token. The row is then dropped from outlookInboxList and
 * announced to rvView's adapter.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

internal class OutboxOutlookFragmentDeleteOutlookMessage(
    private val messageId: String?,
    private val fragment: OutboxOutlookFragment
) {
    suspend fun execute() {
        if (messageId != null) {
            // The row is removed only after this suspending call returns. It is removed even when
            // messageId is null and nothing was sent.
            fragment.viewModel.deleteMessage(
                SharePref.readString(
                    fragment.activityContext,
                    "MICROSOFT_ACCESS_TOKEN",
                    ""
                ),
                messageId
            )
        }
        // This one position drives both removeAt and notifyItemRemoved, so both stay in step.
        val position =
            fragment.mAdapter.knowId(messageId.toString())
        fragment.outlookInboxList.removeAt(position)
        // Recycled views are cleared before the removal notice, the same as on the archive path.
        fragment.binding.rvView.recycledViewPool.clear()
        // With no adapter attached, the row is removed silently.
        val adapter = fragment.binding.rvView.adapter ?: return
        adapter.notifyItemRemoved(position)
    }
}
