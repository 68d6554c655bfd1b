/*
 * Asks the view model to archive one message with the saved access token, then removes that
 * message's row from the list and the recycler view.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

fun SpamOutlookFragment.archiveMessageInBackground(
    messageId: String?,
    request: MoveToArchiveRequest
) {
    messageId?.let {
        viewModel.archiveMessage(
            SharePref.readString(
                mActivity,
                "MICROSOFT_ACCESS_TOKEN",
                ""
            ), it, request
        )
    }

    // The adapter maps the id to a row index, which is used for both the removal and the
    // notification.
    val position = mAdapter.knowId(messageId.toString())
    outlookInboxList.removeAt(position)
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(position)
}
