/*
 * Immutable folder record holding counts, size, name, ids and a hidden flag, with generated
 * equality and copy.
 */
package com.cyberia.msoft.models

data class MailFolder(
    val childFolderCount: Int,
    val displayName: String,
    val id: String,
    val isHidden: Boolean,
    val parentFolderId: String,
    val sizeInBytes: Int,
    val totalItemCount: Int,
    val unreadItemCount: Int
)
