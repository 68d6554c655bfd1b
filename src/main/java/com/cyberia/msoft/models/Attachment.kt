/*
 * Gson maps each property to its annotated JSON key, so odataType reads and writes the
 * "@odata.type" key.
 */
package com.cyberia.msoft.models

import com.google.gson.annotations.SerializedName

data class Attachment(
    @SerializedName("@odata.type")
    val odataType: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("contentType")
    val contentType: String,
    @SerializedName("contentBytes")
    val contentBytes: String
)
