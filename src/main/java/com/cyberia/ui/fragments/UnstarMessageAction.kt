/*
 * Unstars one message: finds its adapter position, empties the shared star list, makes that
 * position the only unstar entry, refreshes the row and confirms with a snackbar.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

internal class UnstarMessageAction(
    private val fragment: DraftsFragment,
    private val messageId: String
) {
    fun invoke() {
        val index = fragment.messageAdapter.knowId(messageId)
        MyApp.tempNoStarList.clear()
        MyApp.tempStarList.clear()
        MyApp.tempNoStarList.add(index)
        // Appended without clearing, so removal ids accumulate between calls.
        MyApp.tempRemoveFromList.add(messageId)
        fragment.binding.rvView.adapter?.notifyItemChanged(index, false)
        Util().showSnackbar(fragment.binding.root, fragment.getString(R.string.removed_from_starred_mail))
    }
}
