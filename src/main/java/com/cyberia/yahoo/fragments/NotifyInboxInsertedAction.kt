package com.cyberia.yahoo.fragments

class NotifyInboxInsertedAction(
    private val fragment: YahooArchiveFragment
) {

    suspend fun run() {
        // Reports an insert at the end, using the current list size as position.
        fragment.adapter.notifyItemInserted(fragment.yahooInboxList.size)
    }
}
