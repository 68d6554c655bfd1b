package com.cyberia.msoft.fragments

import com.cyberia.msoft.models.Value

fun SpamOutlookFragment.handleSwipeDirection(
    swipeDirection: Int, message: Value
) {
    // 4 is a left swipe: archive; any other direction deletes
    if (swipeDirection == 4) {
        archiveOutlookMessage(message.id)
    } else {
        // Every direction other than 4 falls through to delete.
        deleteOutlookMessage(message.id)
    }
}
