/*
 * Body text and its content type, bound by Gson to the annotated keys.
 */
package com.cyberia.msoft.models

import com.google.gson.annotations.SerializedName

data class Bodies(
    @SerializedName("contentType")
    val contentType: String,
    @SerializedName("content")
    val content: String
)
