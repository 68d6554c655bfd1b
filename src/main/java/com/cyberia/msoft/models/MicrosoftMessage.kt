/*
 * Holds one JSON result page with its context, next-page link and list of Value items.
 */
package com.cyberia.msoft.models

import com.google.gson.annotations.SerializedName

data class MicrosoftMessage(
    @SerializedName("@odata.context")
    val odata: String,
    @SerializedName("@odata.nextLink")
    val nextLink: String,
    @SerializedName("value")
    val value: List<Value>
)
