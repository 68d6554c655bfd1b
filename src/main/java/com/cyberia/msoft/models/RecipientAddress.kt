/*
 * Holds one address string, written by Gson under the key "address".
 */
package com.cyberia.msoft.models

import com.google.gson.annotations.SerializedName

data class RecipientAddress(
    @SerializedName("address")
    val address: String,
)
