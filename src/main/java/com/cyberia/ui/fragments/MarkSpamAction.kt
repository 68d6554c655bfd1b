package com.cyberia.ui.fragments

import com.cyberia.R
import com.cyberia.utils.Util

class MarkSpamAction(private val fragment: TrashFragment, private val messageId: String) {
    fun invoke() {
        val knowId = fragment.messageAdapter.knowId(messageId)
        fragment.messageAdapter.removeAt(knowId)
        fragment.binding.rvView.recycledViewPool.clear()
        fragment.binding.rvView.adapter?.notifyItemRemoved(knowId)
        Util().showSnackbar(
            fragment.binding.root, fragment.getString(R.string.moved_to_spam)
        )
    }
}
