/*
 * Turns a swipe direction on an outbox row into the matching message action, passing only the
 * message's id to the fragment's archive or delete method.
 */
package com.cyberia.msoft.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.msoft.models.Value

internal class OutboxOutlookSwipeDirectionAction(
    private val direction: Int,
    private val fragment: OutboxOutlookFragment,
    private val message: Value
) {
    suspend fun execute() {
        // A left swipe archives the message; every other direction deletes it.
        if (direction == ItemTouchHelper.LEFT) {
            fragment.archiveOutlookMessage(message.id)
        } else {
            fragment.deleteOutlookMessage(message.id)
        }
    }
}
