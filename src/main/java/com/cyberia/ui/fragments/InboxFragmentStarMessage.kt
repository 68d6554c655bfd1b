package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

// mark a message as starred
private fun InboxFragment.starMessage(messageId: String) {
    val index = messageAdapter.knowId(messageId)

    // reset the pending star and unstar positions
    MyApp.tempStarList.clear()
    // Clearing both lists leaves this index as the only pending change; tempAddToList is never
    // cleared, so ids from earlier calls remain.
    MyApp.tempNoStarList.clear()
    // add the index of the marked item
    MyApp.tempStarList.add(index)
    // remember the id of the newly starred message
    MyApp.tempAddToList.add(messageId)
    // update the marked item
    binding.rvView.adapter?.notifyItemChanged(index, false)
    Util().showSnackbar(binding.root, getString(R.string.mail_starred))
}
