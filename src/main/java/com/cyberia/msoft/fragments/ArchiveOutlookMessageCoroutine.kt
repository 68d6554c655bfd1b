/*
 * Archives a message on the main thread: the view model gets the stored token, the id and the
 * request, then the message's row leaves the list and the adapter.
 */
package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun SentOutlookFragment.archiveOutlookMessageCoroutine(messageId: String?, request: MoveToArchiveRequest) = CoroutineScope(Dispatchers.Main).launch{
        messageId?.let {
            viewModel.archiveMessage(
                SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),it,request
            )
        }
        val index = mAdapter.knowId(messageId.toString())
        // The index is read before removal, so notifyItemRemoved reports the row's old position.
        outlookInboxList.removeAt(index)
        binding.rvView.recycledViewPool.clear()
        binding.rvView.adapter?.notifyItemRemoved(index)
}
