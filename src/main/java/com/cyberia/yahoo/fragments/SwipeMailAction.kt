package com.cyberia.yahoo.fragments

import com.cyberia.yahoo.model.YahooMessageModel

class SwipeMailAction(
    private val direction: Int,
    private val fragment: YahooArchiveFragment,
    private val message: YahooMessageModel
) {

    suspend fun run() {
        // Swipe direction 4 archives the message, any other direction deletes it
        if (direction == 4){
            fragment.moveYahooMailToArchive(message.mId)
        }else{
            fragment.deleteYahooMails(message.mId)
        }
    }
}
