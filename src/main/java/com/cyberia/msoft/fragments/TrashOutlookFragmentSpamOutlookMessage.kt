/*
 * Moves a trash message to the folder named by sRequest through the view model's archive call,
 * then removes its row from the list straight away, finding the index with the adapter's knowId.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

/* for spam emails */
fun TrashOutlookFragment.spamOutlookMessage(
    mId: String?, sRequest: MoveToArchiveRequest
) {

    // A null mId skips the archive call, but the list removal below still runs.
    mId?.let { viewModel.archiveMessage(SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""), it, sRequest) }
    // mId.toString() turns a null id into the text "null".
    val index = mAdapter.knowId(mId.toString())
    val removedValue = outlookInboxList.removeAt(index)
    // Clear the recycled view pool
    binding.rvView.recycledViewPool.clear()
    // Notify the adapter that the item at the specified index has been removed
    binding.rvView.adapter?.notifyItemRemoved(index)

}
