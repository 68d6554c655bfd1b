/*
 * Archives a message through the view model with the stored Microsoft access token, then removes
 * its row from the shared list and the recycler view.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

fun TrashOutlookFragment.archiveOutlookMessageTask(messageId: String?, body: MoveToArchiveRequest) {
        messageId?.let {
            viewModel.archiveMessage(
                    SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                    it,
                    body
            )
        }

        // One looked-up index serves both the list removal and the adapter notification, keeping
        // them aligned.
        val pos = mAdapter.knowId(messageId.toString())
        outlookInboxList.removeAt(pos)
        binding.rvView.recycledViewPool.clear()
        binding.rvView.adapter?.notifyItemRemoved(pos)
    }
