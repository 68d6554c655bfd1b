/*
 * Refreshes the Outlook access token for OutboxOutlookFragment and then reloads its folder.
 * execute walks the accounts MSAL returned and keeps those whose email claim matches the
 * accountName saved in preferences. It re-reads each match by id and acquires a token silently for
 * the Outlook scope. It stores that token under MICROSOFT_ACCESS_TOKEN and switches to the main
 * thread to fetch with it. OutboxOutlookAccountsCallback launches it on an IO coroutine.
 */
package com.cyberia.msoft.fragments

import android.util.Log

import com.cyberia.MyApp
import com.cyberia.utils.SharePref
import com.microsoft.identity.client.IAccount

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OutboxOutlookFragmentLoadAccount(
    private val accounts: List<IAccount>?,
    private val fragment: OutboxOutlookFragment
) {
    // Silently refreshes the token of the account matching the saved account name
    suspend fun execute() {
        // A null list ends the work at once. An empty list falls through the loop with no token
        // request.
        if (accounts == null) {
            return
        }
        for (account in accounts) {
            // Only accounts whose email claim equals the saved accountName are refreshed; several
            // matches refresh several times.
            if (account.claims?.get("email") == SharePref.readString(
                    fragment.activityContext,
                    "accountName",
                    ""
                )
            ) {
                // The account's id is the key passed to getAccount.
                val id = account.id
                // The account is re-read by id before use; a null result skips it.
                val account2 = MyApp.msalApp.getAccount(
                    id
                )
                if (account2 != null) {
                    // The authority comes from the app's MSAL configuration, not from the account.
                    // If acquireTokenSilent below throws, execute ends with that exception:
                    // nothing is saved, and no later matching account is tried.
                    val authority = MyApp.msalApp.configuration.defaultAuthority.authorityURL.toString()
                    // This synchronous call must run off the main thread; only the follow-up
                    // switches to Main.
                    val authResult = MyApp.msalApp.acquireTokenSilent(
                        MyApp.outlookScope,
                        account2,
                        authority
                    )
                    // Saved before the UI fetch, so later reads of MICROSOFT_ACCESS_TOKEN see the
                    // new token.
                    SharePref.saveString(
                        fragment.activityContext,
                        "MICROSOFT_ACCESS_TOKEN",
                        authResult.accessToken
                    )
                    Log.e(
                        "TAG",
                        "acquireTokenSilently: token acquired"
                    )
                    Log.e(
                        "TAG",
                        "authenticationScheme: id token received"
                    )
                    // withContext waits for the fetch to finish on Main before the loop moves on
                    // to any next matching account.
                    withContext(Dispatchers.Main) {
                        OutboxOutlookFragmentFetchWithToken(fragment, authResult).execute()

                    }
                }
            }
        }
    }
}
