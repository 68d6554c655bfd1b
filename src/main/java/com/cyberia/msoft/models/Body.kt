/*
 * Holds body content and its type, with no key annotations on either property.
 */
package com.cyberia.msoft.models

data class Body(
    val content: String,
    val contentType: String
)
