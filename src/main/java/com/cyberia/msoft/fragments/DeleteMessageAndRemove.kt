/*
 * Asks the view model to delete the message, then removes its row locally straight away.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

fun DraftsOutlookFragment.deleteMessageAndRemove(messageId: String?) {
    messageId?.let {
        viewModel.deleteMessage(
            SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
            it
        )
    }

    // The adapter's position is also used to index outlookInboxList, so both must keep the same
    // order.
    val positionFromId = mAdapter.knowId(messageId.toString())
    outlookInboxList.removeAt(positionFromId)
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(positionFromId)
}
