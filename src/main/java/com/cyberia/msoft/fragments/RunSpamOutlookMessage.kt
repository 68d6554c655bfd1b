/*
 * Archives an Outlook message through the fragment's view model, then removes it from the backing
 * list and from the RecyclerView.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

internal fun runSpamOutlookMessage(
    fragment: DraftsOutlookFragment,
    messageId: String?,
    request: MoveToArchiveRequest
) {
    // The stored access token is read at call time, with an empty string as the default.
    if (messageId != null) {
        fragment.viewModel.archiveMessage(
            SharePref.readString(
                fragment.activity,
                "MICROSOFT_ACCESS_TOKEN",
                ""
            ),
            messageId, request
        )
    }

    val index = fragment.mAdapter.knowId(messageId.toString())

    // The list is changed before notifyItemRemoved so that the adapter sees the new size at the
    // same index.
    fragment.outlookInboxList.removeAt(index)
    fragment.binding.rvView.recycledViewPool.clear()
    fragment.binding.rvView.adapter?.notifyItemRemoved(index)
}
