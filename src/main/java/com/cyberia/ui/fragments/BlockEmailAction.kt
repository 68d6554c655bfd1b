/*
 * Removes one message from the inbox fragment's list and updates the visible list to match.
 */
package com.cyberia.ui.fragments

internal class BlockEmailAction(
    private val fragment: InboxFragment,
    private val messageId: String
) {
    operator fun invoke() {
        val messageIndex = fragment.messageAdapter.knowId(messageId)
        // The index comes from the adapter's knowId lookup.
        val removedMessage = fragment.messageList.removeAt(messageIndex)
        fragment.binding.rvView.recycledViewPool.clear()
        fragment.binding.rvView.adapter?.notifyItemRemoved(messageIndex)
    }
}
