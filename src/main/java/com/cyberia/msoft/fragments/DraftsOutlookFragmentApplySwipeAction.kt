/*
 * Maps a swipe on a message to an action: a left swipe archives it and any other direction deletes
 * it.
 */
package com.cyberia.msoft.fragments

import androidx.recyclerview.widget.ItemTouchHelper

import com.cyberia.msoft.models.Value

fun DraftsOutlookFragment.applySwipeAction(direction: Int, message: Value) {
    if (direction == ItemTouchHelper.LEFT) {
        archiveOutlookMessage(message.id)
    } else {
        deleteOutlookMessage(message.id)
    }
}
