/*
 * Drops a blocked message's row from TrashFragment's list, finding its adapter position from the
 * message id.
 */
package com.cyberia.ui.fragments

/**
 * The message is removed from the list before notifyItemRemoved, so the adapter already sees the
 * new size.
 */
internal fun TrashFragment.removeBlockedMessage(messageId: String) {
    val messagePos = messageAdapter.knowId(messageId)
    messageAdapter.removeAt(messagePos).also {
        binding.rvView.recycledViewPool.clear()
        binding.rvView.adapter?.notifyItemRemoved(messagePos)
    }
}
