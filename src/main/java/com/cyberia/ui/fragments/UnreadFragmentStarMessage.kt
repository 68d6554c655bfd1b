/*
 * Stars a message in the unread list: it records the row position and id in the shared MyApp
 * lists, refreshes that row and shows a confirmation.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

suspend fun UnreadFragment.applyStar(id: String?) {
    val position = messageAdapter.knowId(id.toString())
    MyApp.tempStarList.clear()
    MyApp.tempNoStarList.clear()
    MyApp.tempStarList.add(position)
    MyApp.tempAddToList.add(id.toString())
    binding.rvView.adapter?.notifyItemChanged(position, false)
    Util().showSnackbar(binding.root, getString(R.string.mail_starred))
}
