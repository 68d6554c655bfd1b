/*
 * Wraps one RecipientAddress and maps it to the JSON key emailAddress.
 */
package com.cyberia.msoft.models

import com.google.gson.annotations.SerializedName

data class Recipient(
    @SerializedName("emailAddress")
    val emailAddress: RecipientAddress
)
