/*
 * Forwards the given exception unchanged to the fragment's handleException.
 */
package com.cyberia.ui.fragments

suspend fun DraftsFragment.handleLabelError(e: Exception) {
    handleException(e)
}
