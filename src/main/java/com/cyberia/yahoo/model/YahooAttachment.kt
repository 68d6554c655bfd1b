/*
 * Carries an attachment's name, size, content type and content stream together.
 */
package com.cyberia.yahoo.model

import java.io.InputStream

data class YahooAttachment(

    val fileName: String,
    val size: Int,
    val contentType: String,
    val inputStream: InputStream
)
