package com.cyberia.msoft.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.msoft.models.Value

/**
 * SwipeDirectionAction - Archives on a left swipe, deletes otherwise
 */
class SwipeDirectionAction(
    private val direction: Int,
    private val fragment: ArchiveOutlookFragment,
    private val message: Value
) {
    
    suspend operator fun invoke() {
        // Any direction other than LEFT, RIGHT included, deletes the message.
        if (direction == ItemTouchHelper.LEFT) {
            fragment.archiveOutlookMessage(message.id)
        } else {
            fragment.deleteOutlookMessage(message.id)
        }
    }
}
