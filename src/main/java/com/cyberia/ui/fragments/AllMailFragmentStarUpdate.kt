/*
 * Shows a message as starred in AllMailFragment. It finds the row by id, records the position and
 * the id in MyApp's shared temp lists, rebinds that row with a false payload and shows a snackbar.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

internal fun AllMailFragment.applyStarUpdate(messageId: String){
    val position = messageAdapter.knowId(messageId)
    // Both position lists are emptied first, so only this row's position stays pending while ids
    // accumulate.
    MyApp.tempStarList.clear()
    MyApp.tempNoStarList.clear()
    MyApp.tempStarList.add(position)
    MyApp.tempAddToList.add(messageId)
    binding.rvView.adapter?.notifyItemChanged(position, false)

    Util().showSnackbar(binding.root, getString(R.string.mail_starred))
}
