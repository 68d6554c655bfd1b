package com.cyberia.yahoo.fragments

suspend fun YahooFlaggedFragment.notifyItemInsertedAtEnd() {
    // Reports an insertion at the index equal to the current list size.
    adapter.notifyItemInserted(yahooInboxList.size)
}
