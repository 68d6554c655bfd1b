/*
 * Unstars a trash message by recording its adapter position and id in shared MyApp lists, then
 * redrawing that row.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

internal fun TrashFragment.updateUnstarredMessage(messageId: String) {
    val position = messageAdapter.knowId(messageId)
    MyApp.tempNoStarList.clear()
    MyApp.tempStarList.clear()
    // After the clears, tempNoStarList holds only this position and tempStarList stays empty.
    MyApp.tempNoStarList.add(position)
    MyApp.tempRemoveFromList.add(messageId)
    binding.rvView.adapter?.notifyItemChanged(position, false)
    Util().showSnackbar(binding.root, getString(R.string.removed_from_starred_mail))
}
