package com.cyberia.yahoo.fragments

class DeleteYahooMailAction(
    private val fragment: YahooArchiveFragment,
    private val messageID: String
) {

    suspend fun run() {
        val messageIndex = fragment.adapter.knowId(messageID)

        // Remove from the list before notifying, so the adapter already sees the shortened list.
        fragment.yahooInboxList.removeAt(messageIndex)

        fragment.binding.rvView.recycledViewPool.clear()
        fragment.binding.rvView.adapter?.notifyItemRemoved(messageIndex)
    }
}
