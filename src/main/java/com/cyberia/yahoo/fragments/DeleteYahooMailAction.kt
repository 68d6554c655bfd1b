package com.cyberia.yahoo.fragments

class DeleteYahooMailAction(
    private val fragment: YahooArchiveFragment,
    private val messageID: String
) {

    suspend fun run(): Unit? {
        return run {
            val messageIndex = fragment.adapter.knowId(messageID)

            // Remove from the list before notifying, so the adapter already sees the shortened
            // list.
            val swipedMessage = fragment.yahooInboxList.removeAt(messageIndex)

            fragment.binding.rvView.recycledViewPool.clear()
            fragment.binding.rvView.adapter?.notifyItemRemoved(messageIndex)
        }
    }
}
