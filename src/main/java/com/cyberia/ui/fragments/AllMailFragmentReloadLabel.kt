/*
 * Asks AllMailFragment to load emails for the app-wide MyApp.label, passing false.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.reloadLabel(
    fragment: AllMailFragment
) {
    fragment.getEmailsByLabel(MyApp.label, false)
}
