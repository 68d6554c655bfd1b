/*
 * Shows the removed-from-starred snackbar, stores onBack = 1 and the message id in MyApp, then
 * finishes the email screen.
 */
package com.cyberia.ui.activities

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

internal fun unstarMessageNewSnackbar(activity: EmailActivity, messageId: String?) {
    Util().showSnackbar(activity.binding.root, activity.getString(R.string.removed_from_starred))
    MyApp.onBack = 1
    MyApp.messageIdNew = ""
    MyApp.messageIdNew = messageId!!
    activity.finish()
}
