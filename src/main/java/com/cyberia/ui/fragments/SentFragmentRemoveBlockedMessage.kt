/*
 * Removes a message's row from SentFragment by id. It drops the item from the adapter, clears the
 * recycled view pool and notifies the removal.
 */
package com.cyberia.ui.fragments

suspend fun SentFragment.removeBlockedMessage(messageId: String) {
    val index = messageAdapter.knowId(messageId)
    // The item leaves the list before the adapter is notified, so the adapter's item count already
    // matches.
    messageAdapter.removeAt(index)
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(index)
}
