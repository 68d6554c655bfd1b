package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.Value

internal class DeleteTodoItemSwipeLambda(
    private val direction: Int,
    private val fragment: OutboxOutlookFragment,
    private val message: Value
) {
    suspend fun execute() {
        // Direction 4 archives the message; every other direction deletes it.
        if (direction == 4) {
            fragment.archiveOutlookMessage(message.id)
        } else {
            fragment.deleteOutlookMessage(message.id)
        }
    }
}
