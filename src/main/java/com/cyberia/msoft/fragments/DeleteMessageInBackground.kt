/*
 * Asks the view model to delete one message with the saved access token, but only for a non-null
 * id, then removes its row in every case.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

fun SpamOutlookFragment.deleteMessageInBackground(messageId: String?) {
    messageId?.let {
        viewModel.deleteMessage(
            SharePref.readString(
                mActivity,
                "MICROSOFT_ACCESS_TOKEN",
                ""
            ), it
        )
    }
    val position = mAdapter.knowId(messageId.toString())
    outlookInboxList.removeAt(position)
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(position)
}
