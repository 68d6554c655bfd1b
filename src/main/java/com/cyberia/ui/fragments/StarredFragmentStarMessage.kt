/*
 * Marks one message as starred by putting its adapter position into the shared MyApp temp lists,
 * then redraws only that row and shows a snackbar. The position from knowId links the temp-list
 * entry to the rebind.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

    // Marks a message as starred and refreshes its row in the list
    internal class StarredFragmentStarMessage(private val fragment: StarredFragment, private val messageId: String?) {
        fun execute() {
            // A null id is looked up as the string "null".
            val position = fragment.messageAdapter.knowId(messageId.toString())
            // Both temp lists are cleared first, so they hold only this one position.
            MyApp.tempStarList.clear()
            MyApp.tempNoStarList.clear()
            MyApp.tempStarList.add(position)
            // Unlike the two position lists, tempAddToList is not cleared here, so ids from
            // earlier stars stay in it.
            MyApp.tempAddToList.add(messageId.toString())
            // The payload form rebinds just this row instead of reloading the whole list.
            fragment.binding.rvView.adapter?.notifyItemChanged(position, false)
            Util().showSnackbar(fragment.binding.root, fragment.getString(R.string.mail_starred))
        }
    }
