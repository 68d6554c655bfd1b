/*
 * Wraps one EmailAddress, without the SerializedName annotation that Recipient uses.
 */
package com.cyberia.msoft.models

data class Sender(
    val emailAddress: EmailAddress,
)
