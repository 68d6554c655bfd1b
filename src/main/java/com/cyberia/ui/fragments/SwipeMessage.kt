package com.cyberia.ui.fragments

import com.cyberia.database.Message

suspend fun SentFragment.swipeMessage(direction: Int, message: Message) {
    // 4 is a left swipe
    if (direction == 4) {
        archiveMessage(message.messageId)
    } else {
        // Every direction other than 4 deletes, including unexpected values.
        deleteMessage(message.messageId)
    }
}
