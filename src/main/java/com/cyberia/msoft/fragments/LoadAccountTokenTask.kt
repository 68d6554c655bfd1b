/*
 * Finds the MSAL account whose email claim matches the account name saved in shared preferences
 * and gets a token for it silently. It saves that token under the same key the other tasks read.
 * It then reloads the fragment's folder data on the main thread, with clear set to true.
 */
package com.cyberia.msoft.fragments

import android.util.Log
import com.cyberia.MyApp
import com.cyberia.utils.SharePref
import com.microsoft.identity.client.IAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadAccountTokenTask(
    private val accounts: List<IAccount>?,
    private val fragment: FlaggedOutlookFragment
) {
    suspend operator fun invoke() {
        if (accounts == null) {
            return
        }
        for (account in accounts) {
            // Each account whose email matches gets its own token request and reload.
            if (account.claims?.get("email") == SharePref.readString(fragment.activity, "accountName", "")) {
                // The account is fetched again by its id, and a null result skips this entry.
                val account = MyApp.msalApp.getAccount(account.id)
                if (account != null) {
                    val authority = MyApp.msalApp.configuration.defaultAuthority.authorityURL.toString()
                    // This overload returns the result directly and not through a callback, and
                    // only the fragment work below is moved to the Main dispatcher.
                    val authenticationResult = MyApp.msalApp.acquireTokenSilent(
                        MyApp.outlookScope, account, authority
                    )
                    SharePref.saveString(
                        fragment.activity,
                        "MICROSOFT_ACCESS_TOKEN",
                        authenticationResult.accessToken
                    )
                    Log.e("TAG", "acquireTokenSilently: token acquired")
                    Log.e("TAG", "authenticationScheme: id token received")
                    withContext(Dispatchers.Main) {
                        fragment.clear = true
                        fragment.fetchFolderData(
                            authenticationResult.accessToken
                        )
                        Log.e("TAG", "onTaskCompleted: clear : true")
                    }
                }

            }
        }
    }
}
