/*
 * Shows the mail-starred message as a snackbar on the email screen.
 */
package com.cyberia.ui.activities

import com.cyberia.R
import com.cyberia.utils.Util

internal fun starMessageNewSnackbar(activity: EmailActivity) {
    Util().showSnackbar(activity.binding.root, activity.getString(R.string.mail_starred))
}
