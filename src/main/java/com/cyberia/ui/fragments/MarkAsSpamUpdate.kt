/*
 * Removes a message marked as spam from the mail list and confirms the move with a snackbar.
 */
package com.cyberia.ui.fragments

import com.cyberia.R
import com.cyberia.utils.Util
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.markAsSpamUpdate(
    fragment: AllMailFragment,
    messageId: String?
) {
    val position = fragment.messageAdapter.knowId(messageId.toString())
    // The position is read once, before removal, and reused for the notify call.
    val message  = fragment.messageAdapter.removeAt(position); // Remove item from list
    fragment.binding.rvView.recycledViewPool.clear()
    fragment.binding.rvView.adapter?.notifyItemRemoved(position) // Notify adapter

    Util().showSnackbar(
        fragment.binding.root,
        fragment.getString(R.string.moved_to_spam)
    )
}
