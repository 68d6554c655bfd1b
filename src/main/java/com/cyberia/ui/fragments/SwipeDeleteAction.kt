/*
 * Turns a swipe on a message into an action on that message's id.
 */
package com.cyberia.ui.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.database.Message

internal class SwipeDeleteAction(
    private val direction: Int,
    private val fragment: InboxFragment,
    private val message: Message
) {
    operator fun invoke() {
        // A left swipe archives the message, and any other direction deletes it.
        if (direction == ItemTouchHelper.LEFT)
            fragment.archiveMessage(message.messageId)
        else
            fragment.deleteMessage(message.messageId)
    }
}
