/*
 * Passes a load exception to handleException on the main dispatcher.
 */
package com.cyberia.ui.fragments

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SentFragment.reportLoadException(e: Exception) {
    withContext(Dispatchers.Main) {
        handleException(e)
    }
}
