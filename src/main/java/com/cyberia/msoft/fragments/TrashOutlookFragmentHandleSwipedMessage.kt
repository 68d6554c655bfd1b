/*
 * Turns a finished swipe on a trash row into an archive or delete request for that row's message
 * id on the fragment.
 */
package com.cyberia.msoft.fragments

import androidx.recyclerview.widget.ItemTouchHelper

import com.cyberia.msoft.models.Value

fun TrashOutlookFragment.handleSwipedMessage(direction: Int, item: Value) {
        // A left swipe archives. Any other direction, including right, deletes.
        if (direction == ItemTouchHelper.LEFT) {
            archiveOutlookMessage(item.id)
        } else {
            deleteOutlookMessage(item.id)
        }
    }
