/*
 * Two-method callback interface; move and remove each take only a message id string.
 */
package com.cyberia.interfaces

interface MoveToStarredMessage {
    fun move(messageId:String)
    fun remove(messageId:String)
}
