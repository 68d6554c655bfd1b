/*
 * Passes the activity's message id and position to handOffYahooAction with code 33.
 */
package com.cyberia.ui.activities

internal class OpenTopPopupMenuAction(private val activity: EmailActivity) {
    fun execute() {
        activity.handOffYahooAction(activity.messageId, activity.position, 33)
    }
}
