/*
 * Maps a swipe direction on an inbox row to the fragment's archive or delete call; both take only
 * the id and launch their own coroutines.
 */
package com.cyberia.msoft.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.msoft.models.Value

class OutlookInboxSwipeDirectionAction(
    private val direction: Int,
    private val fragment: OutlookInboxFragment,
    private val message: Value
) {
    suspend fun execute() {
        // A left swipe archives the message; any other swipe direction deletes it.
        if (direction == ItemTouchHelper.LEFT) {
            fragment.archiveOutlookMessage(message.id)
        } else {
            fragment.deleteOutlookMessage(message.id)
        }
    }
}
