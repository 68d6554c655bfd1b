/*
 * Carries a single DestinationId string, with no SerializedName annotation on it.
 */
package com.cyberia.msoft.models

data class MoveToArchiveRequest(
    val DestinationId: String
)
