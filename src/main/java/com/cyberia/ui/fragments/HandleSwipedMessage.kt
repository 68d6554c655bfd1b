package com.cyberia.ui.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.database.Message

/**
 * Archives or deletes the swiped message based on the swipe direction.
 * @param direction Touch-helper direction constant.
 * @param message The swiped message.
 */
internal suspend fun StarredFragment.handleSwipedMessage(direction: Int, message: Message) {
    // A left swipe archives; every other direction, including right, deletes the message.
    if (direction == ItemTouchHelper.LEFT) {
        archiveMessage(message.messageId)
    } else {
        deleteMessage(message.messageId)
    }
}
