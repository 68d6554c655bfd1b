/*
 * Immutable data class holding a name, a size kept as text, a Uri and a type that may be null.
 */
package com.cyberia.models

import android.net.Uri

data class AttachmentModel(
    val name: String,
    val size: String,
    val uri: Uri,
    val type: String?
)
