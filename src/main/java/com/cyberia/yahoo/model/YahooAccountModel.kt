package com.cyberia.yahoo.model

/**
 * A saved Yahoo account (ALL_ACCOUNT_YAHOO keeps the list as JSON).
 */
data class YahooAccountModel(
    val email: String,
    val password: String
)
