/*
 * Archives one Outlook message for ArchiveOutlookFragment and removes its row from the list. The
 * request goes through the fragment's view model with the saved access token. The row's position
 * is then taken from the adapter and used both to drop the entry from outlookInboxList and to
 * notify rvView.
 */
package com.cyberia.msoft.fragments

import androidx.recyclerview.widget.RecyclerView
import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

internal fun spamOutlookMessageAction(
    messageId: String?,
    fragment: ArchiveOutlookFragment,
    request: MoveToArchiveRequest
) {
    // The archive request is sent only for a non-null id, but the list and view updates below run
    // either way.
    if (messageId != null) {
        fragment.viewModel.archiveMessage(
            accessToken = SharePref.readString(
                fragment.activity,
                "MICROSOFT_ACCESS_TOKEN",
                ""
            ),
            id = messageId,
            moveRequest = request
        )
    }
    // The adapter's position indexes outlookInboxList directly, so the list and the adapter must
    // keep the same order for the right entry to be removed.
    val position = fragment.mAdapter.knowId(messageId.toString())
    fragment.outlookInboxList.removeAt(position)
    // The pool is cleared before notifying so no recycled view of the removed row is reused.
    fragment.binding.rvView.recycledViewPool.clear()
    val max: RecyclerView.Adapter<*>? = fragment.binding.rvView.adapter
    // The safe call skips the notification when rvView has no adapter.
    max?.notifyItemRemoved(position)
}
