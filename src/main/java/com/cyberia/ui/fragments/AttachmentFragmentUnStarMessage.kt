/*
 * Unstars one message: resets the shared row lists to just its position, adds its id for removal,
 * redraws that row and confirms with a snackbar.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

fun AttachmentFragment.unStarMessageAction(messageId: String) {
    val position = messageAdapter.knowId(messageId)
    MyApp.tempNoStarList.clear()
    MyApp.tempStarList.clear()
    MyApp.tempNoStarList.add(position)
    // The id list is not cleared, so ids from earlier calls stay in it.
    MyApp.tempRemoveFromList.add(messageId)
    binding.rvView.adapter?.notifyItemChanged(position, false)
    Util().showSnackbar(binding.root,getString(R.string.removed_from_starred_mail))
}
