package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.utils.SharePref

fun SentOutlookFragment.spamOutlookMessage(messageId : String?, body: MoveToArchiveRequest) {
messageId?.let {
    viewModel.archiveMessage(
        SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
        it,
        body
    )
}
    val knoId = mAdapter.knowId(messageId.toString())
    // The row is taken out of the list before notifying the adapter, so the reported position
    // matches the removal.
    val value1 = outlookInboxList.removeAt(knoId)

    // Clearing the pool drops cached row views.
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(knoId)
}
