package com.cyberia.yahoo.fragments

import android.util.Log

class MarkAsUnreadAction(
    private val fragment: YahooArchiveFragment,
    private val messageID: String
) {

    suspend fun run() {
        val messageIndex = fragment.adapter.knowId(messageID)
        // Strips the \Seen token, then trims the ends: "\Seen \Flagged" becomes "\Flagged"; inner
        // spaces stay.
        fragment.yahooInboxList[messageIndex].flags = fragment.yahooInboxList[messageIndex].flags.replace("\\Seen", "").trim()
        Log.e("TAG", "moveToStar: ${fragment.yahooInboxList[messageIndex].flags}")

        fragment.binding.rvView.recycledViewPool.clear()
        fragment.binding.rvView.adapter?.notifyItemChanged(messageIndex)
    }
}
