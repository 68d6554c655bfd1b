/*
 * Holds a single GraphErrorDetail in the error property.
 */
package com.cyberia.msoft.models

data class ErrorSendMail(
    val error: GraphErrorDetail
)
