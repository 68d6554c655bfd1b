package com.cyberia.yahoo.fragments

class MoveToArchiveAction(
    private val fragment: YahooArchiveFragment,
    private val messageID: String
) {

    suspend fun run() {
        // Remove the archived message from the current list.
        val messageIndex = fragment.adapter.knowId(messageID)

        fragment.yahooInboxList.removeAt(messageIndex)

        fragment.binding.rvView.recycledViewPool.clear()
        // Notify with the same index the item was removed from, keeping adapter and list aligned.
        fragment.binding.rvView.adapter?.notifyItemRemoved(messageIndex)
    }
}
