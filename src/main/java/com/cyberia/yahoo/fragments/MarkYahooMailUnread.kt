package com.cyberia.yahoo.fragments

import android.util.Log

suspend fun YahooFlaggedFragment.markYahooMailUnread(mId: String) {

    val position = adapter.knowId(mId)

    yahooInboxList[position].let {
        // Unread means no \Seen flag, e.g. "\Seen \Flagged" becomes "\Flagged" after trim.
        it.flags = it.flags.replace("\\Seen", "").trim()
        Log.e("TAG", "moveToStar: ${yahooInboxList[position].flags}")
        binding.rvView.recycledViewPool.clear()
        binding.rvView.adapter?.notifyItemChanged(position)
    }
}
