/*
 * Redraws the row for one message after its importance changes, and confirms with a snackbar only
 * when the counts match.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.utils.Util

internal fun SentFragment.markAsImportantUpdate(id: String?, unReadCount: Int) {
    val i = messageAdapter.knowId(id.toString())
    binding.rvView.recycledViewPool.clear()
    binding.rvView.adapter?.notifyItemChanged(i)
    // The snackbar appears only if the shared MyApp.unReadCount equals the passed count.
    if (MyApp.unReadCount == unReadCount) {
        Util().showSnackbar(binding.root, getString(com.cyberia.R.string.moved_to_unread))
    }
}
