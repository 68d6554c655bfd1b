package com.cyberia.models

import com.cyberia.msoft.models.OutlookAttachment

/**
 * Only attachment may be null; name and attachId are always set.
 */
data class AttachmentValues(
    val name:String,
    val attachId:String,
    val attachment: OutlookAttachment?,
)
