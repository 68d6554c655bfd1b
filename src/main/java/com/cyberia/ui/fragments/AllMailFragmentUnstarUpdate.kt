/*
 * Shows a message as unstarred in AllMailFragment. The row position goes to tempNoStarList and the
 * id to tempRemoveFromList, and MyApp keeps both. Then the row is rebound with a false payload and
 * a snackbar confirms.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

internal fun AllMailFragment.applyUnstarUpdate(messageId:String){
    val position = messageAdapter.knowId(messageId)
    // Both position lists are emptied first, leaving this row's position as the only pending
    // unstar change.
    MyApp.tempNoStarList.clear()
    MyApp.tempStarList.clear()
    MyApp.tempNoStarList.add(position)
    MyApp.tempRemoveFromList.add(messageId)
    binding.rvView.adapter?.notifyItemChanged(position, false)

    Util().showSnackbar(binding.root, getString(R.string.removed_from_starred_mail))
}
