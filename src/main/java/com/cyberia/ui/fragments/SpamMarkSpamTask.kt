/*
 * Removes a message from the fragment's list, tells the adapter the row is gone, then shows a
 * snackbar.
 */
package com.cyberia.ui.fragments

import com.cyberia.R
import com.cyberia.utils.Util

class SpamMarkSpamTask(
    private val fragment: SpamFragment,
    private val messageId: String
) {

    fun execute() {
        val position = fragment.messageAdapter.knowId(messageId)
        // The backing list shrinks before notifyItemRemoved so the adapter's count already matches
        // the removal.
        val removeMessage = fragment.messageList.removeAt(position)
        fragment.binding.rvView.recycledViewPool.clear()

        val adapter = fragment.binding.rvView.adapter
        adapter?.notifyItemRemoved(position)
        Util().showSnackbar(
            fragment.binding.root,
            fragment.getString(R.string.moved_to_spam)
        )
    }
}
