/*
 * Wraps a Message; saveToSentItems is a String here, so Gson writes it quoted.
 */
package com.cyberia.msoft.models

import com.google.gson.annotations.SerializedName

data class EmailMessage(
    @SerializedName("message")
    val message: Message,
    @SerializedName("saveToSentItems")
    val saveToSentItems: String
)
