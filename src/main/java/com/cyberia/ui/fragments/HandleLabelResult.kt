/*
 * Passes a fetched page of label messages to handleResult, where clearOldData decides whether
 * earlier items are replaced.
 */
package com.cyberia.ui.fragments

import com.cyberia.database.Message
import com.google.api.services.gmail.model.ListMessagesResponse

internal fun SpamFragment.handleLabelResult(
    messagesResponse: ListMessagesResponse,
    EachItem: ArrayList<Message>,
    clearOldData: Boolean,
) {

    // Both lists must be non-empty, because last() throws otherwise; loadLabelEmails calls this
    // only after a non-empty page.
    val lastElementInMessages = messagesResponse.messages.last().id
    val index = EachItem.last().messageId.toString()

    // The comparison result is not used
    lastElementInMessages == index
    handleResult(EachItem, clearOldData)
}
