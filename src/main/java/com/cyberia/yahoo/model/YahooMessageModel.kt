/*
 * Bundles one message's text fields with its attachment list; only flags can be reassigned after
 * creation.
 */
package com.cyberia.yahoo.model

data class YahooMessageModel(
    val title:String,
    val from:String,
    val senderMail:String,
    val to:String,
    val description:String,
    val mailTime:String,
    var flags : String,
    val mId:String,

    val attachment:MutableList<YahooAttachment>
)
