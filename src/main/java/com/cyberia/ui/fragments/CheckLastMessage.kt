package com.cyberia.ui.fragments

import com.cyberia.database.Message
import com.google.api.services.gmail.model.ListMessagesResponse

/**
 * clear and messageListReceived are passed unchanged to handleResult.
 */
suspend fun SentFragment.checkLastMessage(
    messageResponse: ListMessagesResponse,
    messageListReceived: ArrayList<Message>,
    clear: Boolean
) {
    // The comparison result is not used; both lists must still be non-empty here
    messageResponse.messages.last().id == messageListReceived.last().messageId.toString()
    handleResult(messageListReceived, clear)
}
