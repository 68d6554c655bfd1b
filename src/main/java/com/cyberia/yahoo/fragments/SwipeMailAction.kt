package com.cyberia.yahoo.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.yahoo.model.YahooMessageModel

class SwipeMailAction(
    private val direction: Int,
    private val fragment: YahooArchiveFragment,
    private val message: YahooMessageModel
) {

    suspend fun run() {
        // A left swipe archives the message, any other direction deletes it
        if (direction == ItemTouchHelper.LEFT){
            fragment.moveYahooMailToArchive(message.mId)
        }else{
            fragment.deleteYahooMails(message.mId)
        }
    }
}
