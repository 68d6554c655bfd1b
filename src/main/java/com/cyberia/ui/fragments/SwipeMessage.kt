/*
 * Maps a swipe direction to an archive or delete of the swiped message's id.
 */
package com.cyberia.ui.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.database.Message

suspend fun SentFragment.swipeMessage(direction: Int, message: Message) {
    // Left swipes archive; every other direction deletes.
    if (direction == ItemTouchHelper.LEFT) {
        archiveMessage(message.messageId)
    } else {
        deleteMessage(message.messageId)
    }
}
