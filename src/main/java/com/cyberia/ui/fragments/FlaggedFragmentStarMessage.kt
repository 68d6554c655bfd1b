/*
 * Callable object that shows a message as starred in FlaggedFragment. The row position goes to
 * MyApp.tempStarList and the id to MyApp.tempAddToList, then that row is rebound with a false
 * payload and a snackbar confirms. Build it with the fragment and id, then invoke it. A null id
 * becomes the string "null".
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

class FlaggedFragmentStarMessage(
    private val fragment: FlaggedFragment,
    private val messageId: String?
) {

    operator fun invoke() {
        // Adapter position of the message, refreshed below
        val position = fragment.messageAdapter.knowId(messageId.toString())
        // Both lists are emptied so the rebind sees only this position as starred.
        MyApp.tempStarList.clear()
        MyApp.tempNoStarList.clear()
        MyApp.tempStarList.add(position)
        // Unlike the lists above, this one is not cleared here and keeps earlier ids.
        MyApp.tempAddToList.add(messageId.toString())
        fragment.binding.rvView.run {
            adapter?.notifyItemChanged(position, false)
        }
        Util().showSnackbar(
            fragment.binding.root,
            fragment.getString(R.string.mail_starred)
        )
    }
}
