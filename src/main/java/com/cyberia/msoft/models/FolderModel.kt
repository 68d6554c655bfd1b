/*
 * A list of MailFolder in value, plus a separate data string.
 */
package com.cyberia.msoft.models

data class FolderModel(
    val data: String,
    val value: List<MailFolder>
)
