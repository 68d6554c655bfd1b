/*
 * Deletes a message through the view model with the stored access token, then removes its row from
 * the list and adapter.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

fun TrashOutlookFragment.deleteOutlookMessageTask(messageId: String?) {
        messageId?.let {
            viewModel.deleteMessage(
                    SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                    it
            )
        }

        // The same index updates both the backing list and the adapter.
        val pos = mAdapter.knowId(messageId.toString())
        outlookInboxList.removeAt(pos)
        binding.rvView.recycledViewPool.clear()
        binding.rvView.adapter?.notifyItemRemoved(pos)
    }
