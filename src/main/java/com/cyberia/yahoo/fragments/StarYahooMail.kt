package com.cyberia.yahoo.fragments

suspend fun YahooFlaggedFragment.starYahooMail(mId: String) {
val position = adapter.knowId(mId)


    yahooInboxList[position].let {
        // Prepend \Flagged only if absent, e.g. "\Seen" becomes "\Flagged \Seen".
        if (!it.flags.contains("Flagged")) {
            it.flags = "\\Flagged ${it.flags}"
        }
        binding.rvView.recycledViewPool.clear()
        binding.rvView.adapter?.notifyItemChanged(position)

    }
}
