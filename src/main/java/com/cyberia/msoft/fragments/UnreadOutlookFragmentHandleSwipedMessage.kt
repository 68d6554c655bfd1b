/*
 * Command object for one swipe on the unread list. UnreadOutlookFragment builds it in its swipe
 * callback with the direction and the swiped row, and execute passes the row's id to the
 * fragment's archive or delete method.
 */
package com.cyberia.msoft.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.msoft.models.Value

/**
 * Maps a finished swipe on one row to archiving or deleting that message by id.
 */
class UnreadOutlookFragmentHandleSwipedMessage(
    private val direction: Int,
    private val fragment: UnreadOutlookFragment,
    private val message: Value
) {
    fun execute() {
        // A left swipe archives the message, any other direction deletes it
        if (direction == ItemTouchHelper.LEFT) {
            fragment.archiveOutlookMessage(message.id)
        } else {
            fragment.deleteOutlookMessage(message.id)
        }
    }
}
