package com.cyberia.yahoo.fragments

import android.util.Log

suspend fun YahooFlaggedFragment.unmarkYahooMailNotJunk(mId: String) {

    val position = adapter.knowId(mId)

    yahooInboxList[position].let {
        // Only messages carrying a NotJunk flag are removed; others stay unchanged and no
        // notification is sent.
        if (it.flags.contains("NotJunk")) {
            yahooInboxList.removeAt(position)
            // strip the flag from the removed message itself
            it.flags = it.flags.replace("\$NotJunk", "").trim()

            Log.e("TAG", "moveToStar: ${it.flags}")
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(position)
        }
    }
}
