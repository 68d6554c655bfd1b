/*
 * Redraws one message's row in the spam list after the message is marked, and shows a snackbar
 * only when MyApp.unReadCount equals the size passed in.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

class SpamMarkImportantTask(
    private val fragment: SpamFragment,
    private val messageId: String,
    private val size: Int
) {

    fun execute() {
        val position = fragment.messageAdapter.knowId(messageId)
        // Clearing the pool discards cached row views, so the changed row is rebound instead of
        // reused.
        fragment.binding.rvView.recycledViewPool.clear()
        val adapter = fragment.binding.rvView.adapter
        adapter?.notifyItemChanged(position)

        if (MyApp.unReadCount == size) {
            Util().showSnackbar(
                fragment.binding.root,
                fragment.getString(R.string.moved_to_unread)
            )
        }
    }
}
