/*
 * Deletes a message on the main thread through the view model with the stored token, then drops
 * its row from the list and notifies the adapter.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun SentOutlookFragment.deleteOutlookMessageCoroutine(messageId: String?) = CoroutineScope(Dispatchers.Main).launch{
        messageId?.let {
            viewModel.deleteMessage(
                SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                it
            )
        }
        val index = mAdapter.knowId(messageId.toString())
        // The list shrinks before the notify, which keeps the adapter's count and positions in
        // step.
        outlookInboxList.removeAt(index)
        binding.rvView.recycledViewPool.clear()
        binding.rvView.adapter?.notifyItemRemoved(index)
}
