package com.cyberia.msoft.models

/**
 * Uses EmailAddress, while Recipient uses the separate EmailAddresss type.
 */
data class ToRecipient(
    val emailAddress: EmailAddress,

    )
