/*
 * Callback pair: selecting passes a position, a mail id and an IdWithPosition list, while
 * unselecting passes only the position.
 */
package com.cyberia.interfaces

import com.cyberia.models.IdWithPosition

interface MailSelection {
    fun mailSelected(pos: Int, mailId: String, ids: ArrayList<IdWithPosition>)
    fun mailUnselected(pos: Int)
}
