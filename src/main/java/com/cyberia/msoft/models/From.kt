/*
 * Wraps exactly one EmailAddress in the emailAddress property.
 */
package com.cyberia.msoft.models

data class From(
    val emailAddress: EmailAddress
)
