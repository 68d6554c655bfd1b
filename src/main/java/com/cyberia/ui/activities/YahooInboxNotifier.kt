/*
 * Notifies the Yahoo adapter of an insertion at the inbox list's current size.
 */
package com.cyberia.ui.activities

class YahooInboxNotifier(private val activity: SearchActivity) : Runnable {
    override fun run() {
        activity.yAdapter.notifyItemInserted(activity.yahooInboxList.size)
    }
}
