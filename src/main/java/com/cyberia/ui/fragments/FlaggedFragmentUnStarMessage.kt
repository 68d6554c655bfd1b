/*
 * Callable object that shows a message as unstarred in FlaggedFragment. The row position goes to
 * MyApp.tempNoStarList and the id to MyApp.tempRemoveFromList. That row is then rebound with a
 * false payload and a snackbar confirms. tempRemoveFromList is never cleared here, so ids from
 * earlier calls stay in it.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

class FlaggedFragmentUnStarMessage(
    private val fragment: FlaggedFragment,
    private val messageId: String?
) {

    operator fun invoke() {
        // Adapter position of the message, refreshed below
        val position = fragment.messageAdapter.knowId(messageId.toString())
        // Clearing both lists leaves this position as the only pending unstar for the rebind.
        MyApp.tempNoStarList.clear()
        MyApp.tempStarList.clear()
        MyApp.tempNoStarList.add(position)
        // A null messageId is recorded as the string "null".
        MyApp.tempRemoveFromList.add(messageId.toString())
        fragment.binding.rvView.run {
            adapter?.notifyItemChanged(position, false)
        }
        Util().showSnackbar(
            fragment.binding.root,
            fragment.getString(R.string.removed_from_starred_mail)
        )
    }
}
