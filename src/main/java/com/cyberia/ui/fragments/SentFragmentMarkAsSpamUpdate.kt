/*
 * Removes a message moved to spam from both the list and the RecyclerView, then confirms with a
 * snackbar.
 */
package com.cyberia.ui.fragments

import com.cyberia.utils.Util

internal fun SentFragment.markAsSpamUpdate(id: String?) {
    val i = messageAdapter.knowId(id.toString())
    // The list shrinks before notifyItemRemoved, so the adapter's count matches what was removed.
    messageList.removeAt(i)
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(i)
    Util().showSnackbar(binding.root, getString(com.cyberia.R.string.moved_to_spam))
}
