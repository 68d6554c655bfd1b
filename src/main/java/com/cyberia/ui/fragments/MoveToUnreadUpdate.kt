/*
 * Rebinds the row of a message moved back to unread and, when the unread count matches the given
 * size, confirms with a snackbar.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.moveToUnreadUpdate(
    fragment : AllMailFragment,
    messageId: String?,
    size : Int
) {

    // Drop recycled views so the item is rebound
    fragment.binding.rvView.recycledViewPool.clear()

    // Find position in adapter list
    val position = fragment.messageAdapter.knowId(messageId.toString())

    // Update UI
    fragment.binding.rvView.adapter?.notifyItemChanged(position)

    // MyApp.unReadCount is shared app state, and the snackbar is skipped whenever it differs from
    // size.
    if(MyApp.unReadCount == size) {

        Util().showSnackbar(
            fragment.binding.root,
            fragment.getString(R.string.moved_to_unread)
        )
    }

}
