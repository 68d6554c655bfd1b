/*
 * Second step of the trash page's token refresh, run off the main thread from
 * TrashOutlookAccountsCallback. Each loaded account whose email claim equals the saved accountName
 * gets a silent Outlook token from the default authority. The token is saved under
 * MICROSOFT_ACCESS_TOKEN and the trash list is fetched again with it on the main thread.
 */
package com.cyberia.msoft.fragments

import android.util.Log

import com.cyberia.MyApp
import com.cyberia.utils.SharePref
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TrashOutlookFragment.loadAccountTokensTask(iAccounts: MutableList<IAccount>?) {
        // A null account list does nothing.
        iAccounts ?: return

        for (i in iAccounts) {
            // Only accounts whose email claim matches the stored accountName get a token. Each
            // match triggers its own fetch.
            if (i.claims?.get("email") == SharePref.readString(activity, "accountName", "")) {
                // getAccount looks the account up again by its id; a null result skips that
                // account without a token.
                MyApp.msalApp.getAccount(i.id)?.let {
                    // acquireTokenSilent blocks, so this suspend function must be called off the
                    // main thread.
                    val result: IAuthenticationResult = MyApp.msalApp.acquireTokenSilent(MyApp.outlookScope, it, MyApp.msalApp.configuration.defaultAuthority.authorityURL.toString())


                    // Saved before the fetch, so paging and row actions that later read
                    // MICROSOFT_ACCESS_TOKEN use this token.
                    SharePref.saveString(
                            activity,
                            "MICROSOFT_ACCESS_TOKEN",
                            result.accessToken
                    )

                    Log.e("TAG", "acquireTokenSilently: token received")
                    Log.e("TAG", "authenticationScheme: id token received")

                    // The fetch and the clear flag are touched only on the main thread. clear is
                    // true here so the list is rebuilt.
                    withContext(Dispatchers.Main) {
                        clear = true
                        fetchFolderData(result.accessToken)
                        Log.e("TAG", "onTaskCompleted: clear : true")
                    }
                }
            }
        }
    }
