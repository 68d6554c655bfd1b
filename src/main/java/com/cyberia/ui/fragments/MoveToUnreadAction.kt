/*
 * Clears the recycled view pool and redraws the message's row by position. It shows the unread
 * snackbar only when the global unread count equals size.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

class MoveToUnreadAction(
    private val fragment: TrashFragment,
    private val messageId: String,
    private val size: Int
) {
    fun invoke() {
        fragment.binding.rvView.recycledViewPool.clear()
        val position = fragment.messageAdapter.knowId(messageId)
        fragment.binding.rvView.adapter?.notifyItemChanged(position)
        if (MyApp.unReadCount == size) {
            Util().showSnackbar(fragment.binding.root, fragment.getString(R.string.moved_to_unread))
        }
    }
}
