/*
 * Shows a snackbar on the email activity's root view with the mail_pinned string.
 */
package com.cyberia.ui.activities

import com.cyberia.R
import com.cyberia.utils.Util

internal class MarkAsPinnedSnackbar(private val activity: EmailActivity) {
    fun execute() {
        Util().showSnackbar(activity.binding.root, activity.getString(R.string.mail_pinned))
    }
}
