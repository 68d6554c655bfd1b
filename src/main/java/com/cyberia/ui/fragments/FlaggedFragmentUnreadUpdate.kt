/*
 * Redraws a message's row in FlaggedFragment after it is marked unread. The recycled view pool is
 * cleared before the row is found by id.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

fun FlaggedFragment.unreadUpdate(messageId: String, size: Int) {
    binding.rvView.recycledViewPool.clear()
    val position: Int = messageAdapter.knowId(messageId)
    // No payload is given, so the whole row is rebound.
    binding.rvView.adapter?.notifyItemChanged(position)
    // The snackbar shows only when MyApp.unReadCount equals size; otherwise the row redraws
    // silently.
    if (MyApp.unReadCount == size) {
        Util().showSnackbar(binding.root, getString(R.string.moved_to_unread))
    }
}
