/*
 * Sends label-load errors to the fragment's general handler, handleException.
 */
package com.cyberia.ui.fragments

internal fun TrashFragment.reportLabelError(e: Exception) {
    handleException(e)
}
