/*
 * Shows a moved-to-spam snackbar, sets onBack to 1 and messageIdNew to the given id in MyApp, then
 * finishes the email activity.
 */
package com.cyberia.ui.activities

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

internal class MarkAsSpamNewHandler(
    private val activity: EmailActivity,
    private val messageId: String,
) {
    fun execute() {
        Util().showSnackbar(activity.binding.root,activity.getString(R.string.moved_to_spam))
        MyApp.onBack = 1
        MyApp.messageIdNew = ""
        MyApp.messageIdNew = messageId
        activity.finish()
    }
}
