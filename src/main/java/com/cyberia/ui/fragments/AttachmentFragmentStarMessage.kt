/*
 * Stars one message: records its row position and id in shared app-wide lists, redraws that one
 * row, then shows a confirmation snackbar.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

fun AttachmentFragment.starMessageAction(messageId: String) {
    val position = messageAdapter.knowId(messageId)
    // Both row lists are cleared first, so they hold only this position.
    MyApp.tempStarList.clear()
    MyApp.tempNoStarList.clear()
    MyApp.tempStarList.add(position)
    MyApp.tempAddToList.add(messageId)
    binding.rvView.adapter?.notifyItemChanged(position, false)
    Util().showSnackbar(binding.root,getString(R.string.mail_starred))
}
