/*
 * Forwards the received message list and the clear flag to the fragment's handleResult for
 * display.
 */
package com.cyberia.ui.fragments

import com.cyberia.database.Message
import com.google.api.services.gmail.model.ListMessagesResponse

suspend fun DraftsFragment.labelResults(
    messageResponse: ListMessagesResponse,
    messageListReceived: ArrayList<Message>,
    clear: Boolean
) {
    handleResult(messageListReceived, clear)
}
