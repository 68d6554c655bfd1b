/*
 * Removes a message, found by its id, from the flagged list's adapter and notifies the
 * RecyclerView, switching to the main thread for these UI calls.
 */
package com.cyberia.ui.fragments

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FlaggedFragment.removeBlockedMessage(messageId: String) {

    withContext(Dispatchers.Main) {
        val index = messageAdapter.knowId(messageId.toString())
        val message = messageAdapter.removeAt(index)
        binding.rvView.recycledViewPool.clear()
        binding.rvView.adapter?.notifyItemRemoved(index)
    }

}
