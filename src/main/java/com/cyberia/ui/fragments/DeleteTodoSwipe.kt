package com.cyberia.ui.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.database.Message

suspend fun DraftsFragment.deleteTodoSwipe(
    direction: Int,
    unSubscribe: Message
) {
    // Left swipe archives; any other direction deletes the message.
    if (direction == ItemTouchHelper.LEFT) {
        archiveMessage(unSubscribe.messageId)
    } else {
        deleteMessage(unSubscribe.messageId)
    }
}
