/*
 * Turns a swipe on a DraftsFragment row into a Gmail change for that message's id. The change is
 * awaited inside the suspend call.
 */
package com.cyberia.ui.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.database.Message

suspend fun DraftsFragment.handleSwipedMessage(
    direction: Int,
    message: Message
) {
    // Left swipe archives; any other direction deletes the message.
    if (direction == ItemTouchHelper.LEFT) {
        archiveMessage(message.messageId)
    } else {
        deleteMessage(message.messageId)
    }
}
