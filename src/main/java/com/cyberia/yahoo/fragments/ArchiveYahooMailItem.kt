package com.cyberia.yahoo.fragments

suspend fun YahooFlaggedFragment.archiveYahooMailItem(mId: String) {
    val position = adapter.knowId(mId)

    // The archived mail leaves this list before the adapter is told its position.
    yahooInboxList.removeAt(position)

    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(position)
}
