/*
 * Shows a snackbar on the email activity's root view using the mail_added_to_important string.
 */
package com.cyberia.ui.activities

import com.cyberia.R
import com.cyberia.utils.Util

internal class MarkAsImportantNewSnackbar(private val activity: EmailActivity) {
    fun execute() {
        Util().showSnackbar(activity.binding.root,activity.getString(R.string.mail_added_to_important))
    }
}
