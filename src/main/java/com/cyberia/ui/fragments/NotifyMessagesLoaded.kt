package com.cyberia.ui.fragments

import com.cyberia.database.Message
import com.google.api.services.gmail.model.ListMessagesResponse

/**
 * Updates adapter after loading messages for a label.
 * @param messageResponse API response.
 * @param messageListReceived Locally mapped messages.
 * @param clear Forwarded to handleResult.
 */
internal suspend fun StarredFragment.notifyMessagesLoaded(
    messageResponse: ListMessagesResponse,
    messageListReceived: ArrayList<Message>,
    clear: Boolean
) {
    // last() throws on an empty list; this is only called after the response contained messages.
    if (messageResponse.messages.last().id != messageListReceived.last().messageId.toString()) {
    }

    handleResult(messageListReceived, clear)
}
