/*
 * Removes a message from the trash list by its id and confirms the move to spam with a snackbar.
 */
package com.cyberia.ui.fragments

import com.cyberia.R
import com.cyberia.utils.Util

class MarkSpamAction(private val fragment: TrashFragment, private val messageId: String) {
    fun invoke() {
        val position = fragment.messageAdapter.knowId(messageId)
        // The row is dropped from the adapter data before notifyItemRemoved, so the item count
        // matches the removal.
        fragment.messageAdapter.removeAt(position)
        fragment.binding.rvView.recycledViewPool.clear()
        fragment.binding.rvView.adapter?.notifyItemRemoved(position)
        Util().showSnackbar(
            fragment.binding.root, fragment.getString(R.string.moved_to_spam)
        )
    }
}
