/*
 * Hands a received page of trash messages on to handleResult.
 */
package com.cyberia.ui.fragments

import com.cyberia.database.Message
import com.google.api.services.gmail.model.ListMessagesResponse

internal fun TrashFragment.handleLabelResult(
    messageResponse: ListMessagesResponse,
    messageListReceived: ArrayList<Message>,
    clear: Boolean
) {
    messageResponse.messages.last().id == messageListReceived.last().messageId.toString()
    // The clear flag is passed to handleResult unchanged, along with the received list.
    handleResult(messageListReceived, clear)
}
