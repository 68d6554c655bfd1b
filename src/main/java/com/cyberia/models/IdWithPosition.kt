/*
 * Mutable data class pairing a position with an id; either one may be null.
 */
package com.cyberia.models

data class IdWithPosition(
    var position:Int?,
    var mId:String?
)
