/*
 * Removes the adapter row at the position looked up for the message id, then clears recycled views
 * before notifying the list.
 */
package com.cyberia.ui.fragments

suspend fun DraftsFragment.blockEmailUpdate(messageId: String?) {
    val position = messageAdapter.knowId(messageId.toString())
    messageAdapter.removeAt(position)
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemRemoved(position)
}
