/*
 * Immutable holder of one flagStatus string, unlike the mutable one in Flag.
 */
package com.cyberia.msoft.models

data class FlagStatus(
    val flagStatus: String
)
