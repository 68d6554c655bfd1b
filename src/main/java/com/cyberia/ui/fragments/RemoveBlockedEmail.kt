/*
 * Removes a message row by id from messageList and notifies the RecyclerView at that same
 * position.
 */
package com.cyberia.ui.fragments

private fun SpamFragment.removeBlockedEmail(messageId: String) {
    val i = messageAdapter.knowId(messageId)
    messageList.removeAt(i)
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(i)
}
