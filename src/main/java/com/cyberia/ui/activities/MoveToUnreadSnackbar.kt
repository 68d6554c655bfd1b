/*
 * Displays the moved_to_unread message as a snackbar over the email activity's root view.
 */
package com.cyberia.ui.activities

import com.cyberia.R
import com.cyberia.utils.Util

internal class MoveToUnreadSnackbar(private val activity: EmailActivity) {
    fun execute() {
        Util().showSnackbar(activity.binding.root, activity.getString(R.string.moved_to_unread))
    }
}
