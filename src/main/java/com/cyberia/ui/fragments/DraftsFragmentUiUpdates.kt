/*
 * Each helper finds the row by message id through messageAdapter.knowId, then redraws or removes
 * it and shows a snackbar. A null id is looked up as the string "null".
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

// Main-thread list updates that follow the Gmail label changes made in DraftsFragment.

internal fun DraftsFragment.markAsImportantUi(messageId: String?, size: Int) {
    val position = messageAdapter.knowId(messageId.toString())
    binding.rvView.adapter?.notifyItemChanged(position)
    Util().showSnackbar(binding.root, getString(R.string.moved_to_important))
}

internal fun DraftsFragment.markAsSpamUi(messageId: String?) {
    val position = messageAdapter.knowId(messageId.toString())
    // The item is removed from the adapter's data before notifyItemRemoved, so the adapter's count
    // already matches the change.
    messageAdapter.removeAt(position)
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(position)
    Util().showSnackbar(binding.root, getString(R.string.moved_to_spam))
}

/**
 * Only a snackbar is shown here; no row is redrawn.
 */
internal fun DraftsFragment.markAsPinnedUi() {
    Util().showSnackbar(binding.root, getString(R.string.mail_pinned))
}

internal fun DraftsFragment.moveToUnreadUi(messageId: String?, size: Int) {
    val position = messageAdapter.knowId(messageId.toString())
    binding.rvView.adapter?.notifyItemChanged(position)
    Util().showSnackbar(binding.root, getString(R.string.moved_to_unread))
}

// Pull-to-refresh reload of the current label
internal fun DraftsFragment.refreshMessagesFromServer() {
    getEmailsByLabel(MyApp.label, false)
}
