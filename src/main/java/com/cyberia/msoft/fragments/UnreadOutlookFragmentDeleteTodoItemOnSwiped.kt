package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.Value

/**
 * Maps a finished swipe on one row to archiving or deleting that message by id.
 */
class UnreadOutlookFragmentDeleteTodoItemOnSwiped(
    private val direction: Int,
    private val fragment: UnreadOutlookFragment,
    private val message: Value
) {
    fun execute() {
        // A left swipe (4) archives the message, any other direction deletes it
        if (direction == 4) {
            fragment.archiveOutlookMessage(message.id)
        } else {
            fragment.deleteOutlookMessage(message.id)
        }
    }
}
