/*
 * Removes a message's row from the list by id, clearing the recycled view pool before notifying
 * the removal.
 */
package com.cyberia.ui.fragments

internal suspend fun AllMailFragment.removeBlockedMessage(messageId: String) {
    val position = messageAdapter.knowId(messageId)
    messageAdapter.removeAt(position)
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(position)

}
