/*
 * Removes a message from the inbox page as spam. When the id is present, it sends the move request
 * through the fragment's view model. It then drops the row from outlookInboxList and notifies the
 * RecyclerView. Because it edits the list and the adapter directly, it has to run on the main
 * thread, as spamOutlookMessage arranges.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

internal fun spamOutlookInboxMessage(
    messageId: String?,
    request: MoveToArchiveRequest,
    fragment: OutlookInboxFragment
) {
    // The archive request is sent only for a non-null id, but the row is removed either way.
    messageId?.let { fragment.viewModel.archiveMessage(SharePref.readString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", ""), messageId, request) }

    // Position is looked up before removal, since removing shifts later indices.
    val position = fragment.mAdapter.knowId(messageId.toString())
    fragment.outlookInboxList.removeAt(position)
    fragment.binding.rvView.recycledViewPool.clear()
    fragment.binding.rvView.adapter?.notifyItemRemoved(position)
}
