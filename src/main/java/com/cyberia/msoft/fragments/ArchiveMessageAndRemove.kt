/*
 * Sends an archive request for the message through the view model. It then removes the message's
 * row from the list and adapter at once, without waiting for the request.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

fun DraftsOutlookFragment.archiveMessageAndRemove(messageId: String?, requestBody: MoveToArchiveRequest) {
    messageId?.let {
        viewModel.archiveMessage(
            SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
            it, requestBody
        )
    }

    val positionFromId = mAdapter.knowId(messageId.toString())
    outlookInboxList.removeAt(positionFromId)
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(positionFromId)
}
