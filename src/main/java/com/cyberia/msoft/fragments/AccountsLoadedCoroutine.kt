/*
 * Silently refreshes the Outlook token for the saved account and reloads folders. Each loaded
 * account whose email claim equals the stored account name gets a token for the Outlook scope. The
 * token is saved under the key that the archive, delete and fetch helpers read, and then a
 * main-thread fetch starts; several matches each trigger one.
 */
package com.cyberia.msoft.fragments

import android.util.Log

import com.cyberia.MyApp
import com.cyberia.utils.SharePref
import com.microsoft.identity.client.IAccount

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SentOutlookFragment.onAccountsLoadedCoroutine(loadedAccounts: List<IAccount>?) {
        // A null list ends here with no token request and no fetch.
        if (loadedAccounts == null) {
            return
        }
        loadedAccounts.forEach { account ->
                if (account.claims?.get("email") == SharePref.readString(activity,"accountName","")) {
                MyApp.msalApp.getAccount(account.id)?.let {

                    val authorityUrl = MyApp.msalApp.configuration.defaultAuthority.authorityURL.toString()
                    val authenticationResult = MyApp.msalApp.acquireTokenSilent(
                        MyApp.outlookScope,
                        it,
                        authorityUrl
                    )
                    SharePref.saveString(activity,"MICROSOFT_ACCESS_TOKEN",authenticationResult.accessToken)
                    Log.e("TAG", "acquireTokenSilently: access token received")
                    Log.e("TAG", "authenticationScheme: id token received")
                    // The flag is set before the fetch starts, and both happen on the main thread.
                    withContext(Dispatchers.Main) {
                        clear=true
                        fetchFolderData(authenticationResult.accessToken)
                        Log.e("TAG", "onTaskCompleted: clear : $clear")
                    }
                }
            }
        }

    }
