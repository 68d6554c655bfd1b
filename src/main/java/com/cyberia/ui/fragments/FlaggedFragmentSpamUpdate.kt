/*
 * Removes a message marked as spam from FlaggedFragment's list. It finds the row by id, removes
 * it, clears the recycled view pool, notifies the removal and shows a snackbar.
 */
package com.cyberia.ui.fragments

import com.cyberia.R
import com.cyberia.utils.Util

fun FlaggedFragment.spamUpdate(messageId: String) {
    val position: Int = messageAdapter.knowId(messageId)
    // Removes from messageList before notifying, so the adapter sees the shortened list.
    messageAdapter.removeAt(position)
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(position)
    Util().showSnackbar(binding.root, getString(R.string.moved_to_spam))
}
