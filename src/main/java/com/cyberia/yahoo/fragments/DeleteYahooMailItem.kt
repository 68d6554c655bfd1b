package com.cyberia.yahoo.fragments

suspend fun YahooFlaggedFragment.deleteYahooMailItem(mId: String) {

    val position = adapter.knowId(mId)

    // The list removal must come before notifyItemRemoved so item counts agree.
    yahooInboxList.removeAt(position)

    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(position)
}
