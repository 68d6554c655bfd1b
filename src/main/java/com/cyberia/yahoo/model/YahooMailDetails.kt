/*
 * Bundles six strings describing one mail, all fixed once constructed.
 */
package com.cyberia.yahoo.model

data class YahooMailDetails (
    val title:String,
    val name:String,
    val senderAddress:String,
    val to:String,
    val sender:String,
    val desc:String
)
