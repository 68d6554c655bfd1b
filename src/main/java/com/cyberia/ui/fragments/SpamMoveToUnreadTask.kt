/*
 * Redraws one message's row after the message is moved to unread. The snackbar appears only when
 * MyApp.unReadCount equals the size given to the constructor.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

class SpamMoveToUnreadTask(
    private val fragment: SpamFragment,
    private val messageId: String,
    private val size: Int
) {

    fun execute() {
        fragment.binding.rvView.recycledViewPool.clear()

        val position = fragment.messageAdapter.knowId(messageId)
        val adapter = fragment.binding.rvView.adapter
        adapter?.notifyItemChanged(position)

        // For example, with size 3 the snackbar shows only if unReadCount is exactly 3.
        if (MyApp.unReadCount == size) {
            Util().showSnackbar(
                fragment.binding.root,
                fragment.getString(R.string.moved_to_unread)
            )
        }
    }
}
