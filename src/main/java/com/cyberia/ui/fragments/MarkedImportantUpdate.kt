package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

fun FlaggedFragment.markedImportantUpdate(messageId: String, size: Int) {
    val position: Int = messageAdapter.knowId(messageId)
    // Discards pooled view holders before the row at position is redrawn.
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemChanged(position)
    // The snackbar shows only when the global unread count equals size.
    if (MyApp.unReadCount == size) {
        Util().showSnackbar(binding.root, getString(R.string.moved_to_unread))
    }
}
