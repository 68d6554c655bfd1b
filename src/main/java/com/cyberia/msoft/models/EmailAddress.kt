/*
 * An address paired with a display name, both plain required strings.
 */
package com.cyberia.msoft.models

data class EmailAddress(
    val address: String,
    val name: String
)
