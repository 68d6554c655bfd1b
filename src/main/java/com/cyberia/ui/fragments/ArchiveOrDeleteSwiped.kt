/*
 * Maps a swipe on a message row to an action: a left swipe archives the message, and any other
 * direction deletes it.
 */
package com.cyberia.ui.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.database.Message

private fun SpamFragment.archiveOrDeleteSwiped(direction: Int, item: Message) {
    when (direction) {
        ItemTouchHelper.LEFT -> {
            archiveMessage(item.messageId)
        }

        else -> {
            deleteMessage(item.messageId)
        }
    }

}
