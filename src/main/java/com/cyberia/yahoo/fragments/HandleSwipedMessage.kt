/*
 * YahooFlaggedFragment's swipe handling: its onMailSwiped override forwards the ItemTouchHelper
 * direction here, which starts the base class's server change for the mail's mId.
 */
package com.cyberia.yahoo.fragments

import androidx.recyclerview.widget.ItemTouchHelper

import com.cyberia.yahoo.model.YahooMessageModel

suspend fun YahooFlaggedFragment.handleSwipedMessage(direction: Int, yahooMail: YahooMessageModel) {
    // A left swipe archives the mail; any other direction deletes it.
    if (direction == ItemTouchHelper.LEFT) {
        // archive mail
        moveYahooMailToArchive(yahooMail.mId)
    } else {
        // delete mail
        deleteYahooMails(yahooMail.mId)
    }
}
