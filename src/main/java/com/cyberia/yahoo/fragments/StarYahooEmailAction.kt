package com.cyberia.yahoo.fragments

class StarYahooEmailAction(
    private val fragment: YahooArchiveFragment,
    private val messageID: String
) {

    suspend fun run() {
        val messageIndex = fragment.adapter.knowId(messageID)

        val flags = fragment.yahooInboxList[messageIndex].flags
        // Flags already containing "Flagged" stay as they are, so starring twice adds nothing.
        if (!flags.contains("Flagged")) {
            // Prepends the token: "\Seen" becomes "\Flagged \Seen".
            fragment.yahooInboxList[messageIndex].flags = "\\Flagged $flags"
        }

        fragment.binding.rvView.recycledViewPool.clear()
        fragment.binding.rvView.adapter?.notifyItemChanged(messageIndex)
    }
}
