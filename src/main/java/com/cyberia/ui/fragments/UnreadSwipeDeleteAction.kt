/*
 * Turns a finished swipe into a fragment action by messageId: LEFT archives the message, and every
 * other direction deletes it.
 */
package com.cyberia.ui.fragments

import androidx.recyclerview.widget.ItemTouchHelper
import com.cyberia.database.Message

/**
 * Maps a swipe on a message row to archive or delete, keyed by the message id.
 */
class UnreadSwipeDeleteAction(direction: Int, fragment: UnreadFragment, message: Message) {
    private val direction = direction
    private val message = message
    private val fragment = fragment
    /**
     * run starts no threads itself; archiveMessage and deleteMessage launch their own Main and IO
     * coroutines.
     */
    fun run() {

        // A left swipe archives, any other direction deletes
        if (direction == ItemTouchHelper.LEFT) {
            fragment.archiveMessage(message.messageId)
        } else {
            fragment.deleteMessage(message.messageId)
        }
    }
}
