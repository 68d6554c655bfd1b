/*
 * Unstars a message in the unread list, mirroring applyStar: it records the row position and id in
 * MyApp's removal lists, refreshes the row and confirms.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

suspend fun UnreadFragment.applyUnStar(id: String?) {
    val position = messageAdapter.knowId(id.toString())
    MyApp.tempNoStarList.clear()
    MyApp.tempStarList.clear()
    MyApp.tempNoStarList.add(position)
    MyApp.tempRemoveFromList.add(id.toString())
    binding.rvView.adapter?.notifyItemChanged(position, false)
    Util().showSnackbar(binding.root, getString(R.string.removed_from_starred_mail))
}
