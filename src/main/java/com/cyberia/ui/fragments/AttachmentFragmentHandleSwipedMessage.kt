/*
 * Turns a swipe on an AttachmentFragment row into an archive or a delete of that message's id,
 * chosen by swipe direction.
 */
package com.cyberia.ui.fragments

import androidx.recyclerview.widget.ItemTouchHelper

import com.cyberia.database.Message

suspend fun AttachmentFragment.handleSwipedMessage(direction: Int, message: Message) {
    // A left swipe archives the message; every other direction deletes it.
    when (direction) {
        ItemTouchHelper.LEFT -> archiveMessage(message.messageId)
        else -> deleteMessage(message.messageId)
    }
}
