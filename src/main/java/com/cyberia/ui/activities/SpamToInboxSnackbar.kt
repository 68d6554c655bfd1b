/*
 * Shows the move-to-inbox message as a snackbar on the email screen.
 */
package com.cyberia.ui.activities

import com.cyberia.R
import com.cyberia.utils.Util

internal fun spamToInboxSnackbar(activity: EmailActivity) {
    Util().showSnackbar(activity.binding.root, activity.getString(R.string.move_to_inbox))
}
