/*
 * Stars one message in the drafts list: finds its adapter position, makes it the only entry in the
 * shared temporary star lists, refreshes that row and shows a snackbar.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

internal class StarMessageAction(
    private val fragment: DraftsFragment,
    private val messageId: String
) {
    fun invoke() {
        val index = fragment.messageAdapter.knowId(messageId)
        MyApp.tempStarList.clear()
        MyApp.tempNoStarList.clear()
        MyApp.tempStarList.add(index)
        // Not cleared first, so ids collect across calls.
        MyApp.tempAddToList.add(messageId)
        fragment.binding.rvView.adapter?.notifyItemChanged(index, false)
        Util().showSnackbar(fragment.binding.root, fragment.getString(R.string.mail_starred))
    }
}
