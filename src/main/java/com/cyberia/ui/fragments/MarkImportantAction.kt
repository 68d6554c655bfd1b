/*
 * Redraws one message row in the trash list, found by message id, and shows a snackbar only when
 * the global unread count equals size.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

class MarkImportantAction(
    private val fragment: TrashFragment,
    private val messageId: String,
    private val size: Int
) {
    fun invoke() {
        val position = fragment.messageAdapter.knowId(messageId)
        fragment.binding.rvView.recycledViewPool.clear()
        fragment.binding.rvView.adapter?.notifyItemChanged(position)
        if (MyApp.unReadCount == size) {
            Util().showSnackbar(fragment.binding.root, fragment.getString(R.string.moved_to_unread))
        }
    }
}
