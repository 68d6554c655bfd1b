/*
 * Shows a snackbar on the email activity's root view with the moved_to_unread string.
 */
package com.cyberia.ui.activities

import com.cyberia.R
import com.cyberia.utils.Util

internal class MoveToUnreadNewSnackbar(private val activity: EmailActivity) {
    fun execute() {
        Util().showSnackbar(activity.binding.root, activity.getString(R.string.moved_to_unread))
    }
}
