/*
 * Turns a swipe on a flagged message into an action: a left swipe archives it, and any other
 * direction deletes it.
 */
package com.cyberia.ui.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.database.Message

suspend fun FlaggedFragment.applySwipe(direction: Int, message: Message) {

    if (direction == ItemTouchHelper.LEFT)
        archiveMessage(message.messageId)
    else
        deleteMessage(message.messageId)

}
