/*
 * Drops the message with the given id from the fragment's adapter by its position, clears the
 * recycled view pool, then signals that row's removal.
 */
package com.cyberia.ui.fragments

class BlockEmailRemoval(unreadFragment: UnreadFragment, private val messageId: String) {
    private val fragment = unreadFragment
    fun run() {
        val index = fragment.messageAdapter.knowId(messageId)
        fragment.messageAdapter.removeAt(index)
        fragment.binding.rvView.recycledViewPool.clear()
        fragment.binding.rvView.adapter?.notifyItemRemoved(index)
    }

}
