/*
 * Turns the pieces of one Gmail API message into a flat record. The label list, header map and
 * payload parts become JSON strings when the object is built. From and Subject are copied out of
 * the header map by those exact keys. The read, star and importance flags start false for callers
 * to set.
 */
package com.cyberia.database

import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.gmail.model.MessagePart
import com.google.gson.Gson

/**
 * One Gmail message as the lists, the message screen and Paper keep it: the Gmail parts are held
 * as JSON text (the columns of Message_Table), the UI flags beside them.
 */
class Message(
    messageId: String = "",
    labelIds: List<String>? = null,
    snippet: String? = null,
    mimeType: String? = null,
    mapHeader: Map<String, String>? = null,
    multiPart: List<MessagePart>? = null,
    emailTime: Long = 0L,
    drawable: Int = 0,
    payload: MessagePart? = null,
) {
    var id: Int = 0
    var message_id: Int = 0
    var messageId: String = messageId
    /**
     * A null label list is stored as the JSON of an empty list, never as null.
     */
    var labelsJson: String? = Gson().toJson(labelIds.orEmpty())
    var snippet: String? = snippet
    var mimetype: String? = mimeType
    /**
     * When no header map is given, this field, from and subject all stay null.
     */
    var headersJson: String? = mapHeader?.let { Gson().toJson(it) }
    var parentPartJson: String? = payload?.let { GsonFactory.getDefaultInstance().toString(it) }
    var partsJson: String? = multiPart?.let { GsonFactory.getDefaultInstance().toString(it) }
    var from: String? = mapHeader?.get("From")
    var subject: String? = mapHeader?.get("Subject")
    var timestamp: Long = emailTime
    var color: Int = drawable

    var isStarred = false
    var isImp = false
    var isRead = false

    /**
     * The JvmName pair is needed because isStarred already owns the JVM setter setStarred, and
     * without it the two properties would clash.
     */
    @set:JvmName("setStarredRow")
    @get:JvmName("getStarredRow")
    var starred = false
}
