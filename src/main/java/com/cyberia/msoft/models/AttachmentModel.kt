/*
 * A list of OutlookAttachment under "value", plus an odata string.
 */
package com.cyberia.msoft.models

data class AttachmentModel(
    val odata: String,
    val value: List<OutlookAttachment>
)
