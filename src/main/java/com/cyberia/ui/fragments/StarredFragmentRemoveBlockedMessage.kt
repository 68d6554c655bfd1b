package com.cyberia.ui.fragments

/**
 * Removes the message with the given id from the displayed list.
 * @param messageId Id of the message to remove.
 */
internal suspend fun StarredFragment.removeBlockedMessage(messageId: String?) {
    // Removing from messageList before notifying keeps the notified position in step with the
    // adapter's data.
    val position = messageAdapter.knowId(messageId.toString())
    messageList.removeAt(position)
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(position)
}
