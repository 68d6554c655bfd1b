package com.cyberia.msoft.fragments

/**
 * Preference key of the Outlook account list that UnreadOutlookAccountsCallback saves as JSON.
 */
const val MICROSOFT_ACCOUNT_ID = "MICROSOFT_ACCOUNT_ID"

/**
 * A loaded MSAL account: its id and its username.
 */
data class AccountModel(
    val id: String,
    val username: String
)
