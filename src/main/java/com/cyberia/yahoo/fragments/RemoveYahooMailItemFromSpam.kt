package com.cyberia.yahoo.fragments

suspend fun YahooFlaggedFragment.removeYahooMailItemFromSpam(mId: String) {

    val position = adapter.knowId(mId)

    // The mail leaves this list at the adapter-reported position before notifying.
    yahooInboxList.removeAt(position)

    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(position)
}
