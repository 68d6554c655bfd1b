package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

internal class DeleteOutlookMessageLambda(
    private val messageId: String?,
    private val fragment: OutboxOutlookFragment
) {
    suspend fun execute() {
        if (messageId != null) {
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
        val message =
            fragment.mAdapter.knowId(messageId.toString())
        fragment.outlookInboxList.removeAt(message)
        fragment.binding.rvView.getRecycledViewPool().clear()
        // With no adapter attached, the row is removed silently.
        val adapter = fragment.binding.rvView.getAdapter() ?: return
        adapter.notifyItemRemoved(message)
    }
}
