package com.cyberia.ui.fragments

/**
 * General error report; delegates to handleException.
 * @param e Exception to report.
 */
internal suspend fun StarredFragment.reportLabelError(e: Exception) {
    // Called on the main thread from loadStarredLabel's catch block.
    handleException(e)
}
