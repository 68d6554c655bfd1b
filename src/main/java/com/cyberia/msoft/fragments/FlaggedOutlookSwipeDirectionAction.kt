/*
 * Turns a swipe on a FlaggedOutlookFragment row into an archive or a delete of that message,
 * chosen by the direction given at construction.
 */
package com.cyberia.msoft.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.msoft.models.Value

class FlaggedOutlookSwipeDirectionAction(
    private val direction: Int,
    private val fragment: FlaggedOutlookFragment,
    private val message: Value
) {
    /**
     * Example: ItemTouchHelper.RIGHT, or any value other than LEFT, leads to deleteOutlookMessage.
     */
    suspend operator fun invoke() {
        // A left swipe archives the message; any other direction deletes it.
        if (direction == ItemTouchHelper.LEFT)
            fragment.archiveOutlookMessage(message.id)
        else
            fragment.deleteOutlookMessage(message.id)
    }
}
