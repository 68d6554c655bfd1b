package com.cyberia.msoft.models

/**
 * Uses EmailAddress, while Recipient uses the separate RecipientAddress type.
 */
data class ToRecipient(
    val emailAddress: EmailAddress,

    )
