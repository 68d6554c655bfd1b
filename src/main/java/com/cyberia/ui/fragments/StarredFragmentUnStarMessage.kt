/*
 * Takes one message out of the starred view. It finds the message's adapter position by id,
 * removes that index from the fragment's list and from MyApp.starredList, then tells the
 * RecyclerView the row is gone and confirms with a snackbar.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

    // Removes a message from the starred list and from the list shown in the fragment
    internal class StarredFragmentUnStarMessage(private val fragment: StarredFragment, private val messageId: String?) {
        fun execute() {
            // removeAt throws IndexOutOfBoundsException if this position lies outside either list.
            val position = fragment.messageAdapter.knowId(messageId.toString())
            // The same adapter position indexes both lists, so messageList and MyApp.starredList
            // must stay in the same order.
            fragment.messageList.removeAt(position)
            MyApp.starredList.removeAt(position)
            
            // Clearing the recycled view pool drops cached row views, so no holder bound to the
            // old positions is reused after the rows shift.
            fragment.binding.rvView.recycledViewPool.clear()            
            // Notified only after both removals have changed the data.
            fragment.binding.rvView.adapter?.notifyItemRemoved(position)
            Util().showSnackbar(fragment.binding.root, fragment.getString(R.string.removed_from_starred_mail))
        }
    }
