/*
 * Wraps a single FlagStatus in the property flag, with no serialization annotation.
 */
package com.cyberia.msoft.models

data class UpdateFlagStatusRequest(
    val flag: FlagStatus
)
