/*
 * Archives an Outlook message through the fragment's view model, then removes that message's row
 * from the fragment's list and notifies the RecyclerView adapter.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

internal fun spamOutlookMessage(fragment: OutboxOutlookFragment, messageId: String?, request: MoveToArchiveRequest) {
    if (messageId != null) {
        fragment.viewModel.archiveMessage(
            SharePref.readString(fragment.getActivity(), "MICROSOFT_ACCESS_TOKEN", ""),
            messageId, request
        )
    }

    // The list is changed before notifyItemRemoved is called, so the adapter is told of a removal
    // that has already been made.
    val position: Int = fragment.mAdapter.knowId(messageId.toString())
    fragment.outlookInboxList.removeAt(position)
    fragment.binding.rvView.getRecycledViewPool().clear()
    val adapter = fragment.binding.rvView.getAdapter()
    if (adapter != null) {
        adapter.notifyItemRemoved(position)
    }
}
