/*
 * Finds the account whose email claim matches the saved account name, then silently refreshes its
 * token through the shared MSAL app. It saves the token and reloads the folder on the main thread.
 */
package com.cyberia.msoft.fragments

import android.util.Log

import com.cyberia.MyApp
import com.cyberia.utils.SharePref
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DraftsOutlookFragment.signInSilentlyForAccounts(result: List<IAccount>?) {
    // A null account list ends the call with no work.
    result ?: return
    for (account in result) {
        // Each matching account is handled in turn, so two accounts with the same email would each
        // fetch a token and reload the folder.
        if (account.claims?.get("email") == SharePref.readString(
                activity,
                "accountName",
                ""
            )
        ) {
            val iAccount: IAccount? =
                MyApp.msalApp.getAccount(account.id)

            if (iAccount != null) {
                val authority =
                    MyApp.msalApp.configuration.defaultAuthority.authorityURL.toString()

                // This call is synchronous and runs on the calling coroutine's dispatcher. Its
                // name shadows the list parameter.
                val result: IAuthenticationResult = MyApp.msalApp.acquireTokenSilent(
                    MyApp.outlookScope, iAccount, authority
                )

                SharePref.saveString(
                    activity,
                    "MICROSOFT_ACCESS_TOKEN",
                    result.accessToken
                )
                Log.e("TAG", "acquireTokenSilently: token acquired")
                Log.e("TAG", "authenticationScheme: id token received")

                withContext(Dispatchers.Main) {
                    clear = true
                    fetchFolderData(result.accessToken)
                    Log.e("TAG", "onTaskCompleted: clear : true")
                }

            }
        }
    }
}
