package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.Value

class DeleteTodoItemSwipeBlock(
    private val direction: Int,
    private val fragment: OutlookInboxFragment,
    private val message: Value
) {
    suspend fun execute() {
        // Direction 4 archives the message; any other swipe direction deletes it.
        if (direction == 4) {
            fragment.archiveOutlookMessage(message.id)
        } else {
            fragment.deleteOutlookMessage(message.id)
        }
    }
}
