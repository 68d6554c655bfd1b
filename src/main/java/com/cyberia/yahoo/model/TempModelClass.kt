package com.cyberia.yahoo.model

/**
 * Every field is a non-null String; equality compares all six values.
 */
data class TempModelClass (
    val title:String,
    val name:String,
    val second:String,
    val to:String,
    val sender:String,
    val desc:String
)
