package com.cyberia.yahoo.fragments

class RemoveFromInboxAction(
    private val fragment: YahooArchiveFragment,
    private val messageID: String
) {

    suspend fun run() {
        val messageIndex = fragment.adapter.knowId(messageID)

        // Remove only from current inbox list/UI
        fragment.yahooInboxList.removeAt(messageIndex)

        fragment.binding.rvView.recycledViewPool.clear()
        // Same index as the removal, so the adapter drops the matching row.
        fragment.binding.rvView.adapter?.notifyItemRemoved(messageIndex)
    }
}
