/*
 * Requests messages for the app-wide MyApp.label, passing false.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp

suspend fun AttachmentFragment.reloadDefaultLabel() {
    getEmailsByLabel(MyApp.label, false)
}
