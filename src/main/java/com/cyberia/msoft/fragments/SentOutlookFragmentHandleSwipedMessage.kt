/*
 * Gives the sent page a swipe handler that launches on the main dispatcher and calls the
 * fragment's archive or delete method with the message id; the caller gets back the coroutine's
 * Job.
 */
package com.cyberia.msoft.fragments

import androidx.recyclerview.widget.ItemTouchHelper

import com.cyberia.msoft.models.Value

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun SentOutlookFragment.handleSwipedMessage(direction: Int, message: Value) = CoroutineScope(Dispatchers.Main).launch() {
        // A left swipe archives; every other direction, right included, deletes the message.
        if (direction == ItemTouchHelper.LEFT) {
            archiveOutlookMessage(message.id)
        } else {
            deleteOutlookMessage(message.id)
        }
}
