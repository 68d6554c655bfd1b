package com.cyberia.yahoo.fragments

import android.util.Log

class MoveToSpamAction(
    private val fragment: YahooArchiveFragment,
    private val messageID: String
) {

    suspend fun run() {
        val messageIndex = fragment.adapter.knowId(messageID)
        val flags = fragment.yahooInboxList[messageIndex].flags

        // Only acts when the flags carry NotJunk.
        if (flags.contains("NotJunk")){
            // The flags are edited on the removed object after it has left the list.
            val removedMessage = fragment.yahooInboxList.removeAt(messageIndex)
            // The check matches "NotJunk" anywhere, but only "$NotJunk" is stripped: "$NotJunk
            // \Seen" becomes "\Seen".
            removedMessage.flags = flags.replace("\$NotJunk", "").trim()
            Log.e("TAG", "moveToStar: ${removedMessage.flags}")
            fragment.binding.rvView.recycledViewPool.clear()
            fragment.binding.rvView.adapter?.notifyItemRemoved(messageIndex)
        }
    }
}
