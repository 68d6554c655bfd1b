/*
 * Turns a swipe on a trash item into an action chosen by the swipe direction.
 */
package com.cyberia.ui.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.database.Message

internal fun TrashFragment.applySwipe(direction: Int, message: Message) {
    // Only a left swipe archives; any other direction deletes.
    if (direction == ItemTouchHelper.LEFT)
        archiveMessage(message.messageId)
    else
        deleteMessage(message.messageId)
}
