/*
 * Stars a trash message by recording its adapter position and id in shared MyApp lists, then
 * redrawing that row.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

internal fun TrashFragment.updateStarredMessage(messageId: String) {
    val position = messageAdapter.knowId(messageId)
    MyApp.tempStarList.clear()
    MyApp.tempNoStarList.clear()
    // After the clears, tempStarList holds only this position.
    MyApp.tempStarList.add(position)
    MyApp.tempAddToList.add(messageId)
    binding.rvView.adapter?.notifyItemChanged(position, false)
    Util().showSnackbar(binding.root, getString(R.string.mail_starred))
}
