/*
 * Rebinds the row of a message whose state changed in the mail list by clearing recycled views and
 * notifying its position, then may show a snackbar.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.markAsImportantUpdate(
    fragment: AllMailFragment,
    messageId: String?,
    size : Int
) {
    val position = fragment.messageAdapter.knowId(messageId.toString())

    fragment.binding.rvView.recycledViewPool.clear()
    fragment.binding.rvView.adapter?.notifyItemChanged(position)

    // The snackbar appears only when the app-wide unread count equals the passed size.
    if(MyApp.unReadCount == size){
        Util().showSnackbar(
            fragment.binding.root,
            fragment.getString(R.string.moved_to_unread)
        )
    }
}
