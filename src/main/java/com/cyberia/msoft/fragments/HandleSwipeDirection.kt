package com.cyberia.msoft.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.msoft.models.Value

fun SpamOutlookFragment.handleSwipeDirection(
    swipeDirection: Int, message: Value
) {
    // A left swipe archives; any other direction deletes
    if (swipeDirection == ItemTouchHelper.LEFT) {
        archiveOutlookMessage(message.id)
    } else {
        deleteOutlookMessage(message.id)
    }
}
