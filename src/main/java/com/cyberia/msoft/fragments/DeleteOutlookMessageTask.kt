/*
 * Deletes one message through the fragment's view model and then removes its row from the
 * fragment's list and RecyclerView.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

class DeleteOutlookMessageTask(
    private val messageId: String?,
    private val fragment: FlaggedOutlookFragment
) {
    suspend operator fun invoke() {
        // The server call needs an id, but the row removal below runs either way.
        if(messageId!=null)
        fragment.viewModel.deleteMessage(
            SharePref.readString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", ""),
            messageId
        )
        fragment.mAdapter.knowId(messageId.toString()).also {
            fragment.outlookInboxList.removeAt(it)
            fragment.binding.rvView.recycledViewPool.clear()
            fragment.binding.rvView.adapter?.notifyItemRemoved(it)
        }
    }
}
