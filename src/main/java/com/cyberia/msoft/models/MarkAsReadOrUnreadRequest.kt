/*
 * Carries only isRead, which serializes as a JSON boolean, not a string.
 */
package com.cyberia.msoft.models

data class MarkAsReadOrUnreadRequest(
    val isRead: Boolean
)
