package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

// remove the star from a message
private fun InboxFragment.unStarMessage(messageId: String) {
    val index = messageAdapter.knowId(messageId)
    // reset the pending unstar and star positions
    MyApp.tempNoStarList.clear()
    // Clearing both lists leaves this index as the only pending change; tempRemoveFromList is
    // never cleared, so earlier ids remain.
    MyApp.tempStarList.clear()

    // add the index of the unmarked mail
    MyApp.tempNoStarList.add(index)
    // remember the id of the message whose star was removed
    MyApp.tempRemoveFromList.add(messageId)

    // Skipped silently when no adapter is attached.
    binding.rvView.adapter?.notifyItemChanged(index, false)
    Util().showSnackbar(binding.root, getString(R.string.removed_from_starred_mail))
}
