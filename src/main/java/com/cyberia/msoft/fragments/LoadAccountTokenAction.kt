/*
 * Finds the signed-in account whose email claim equals the stored account name and silently
 * acquires a fresh access token for it. The token is stored under the same key the message actions
 * read, and the folder is then reloaded with clear set. The loop does not stop after a match, so
 * every matching account triggers its own token request and fetch.
 */
package com.cyberia.msoft.fragments

import android.util.Log
import com.cyberia.MyApp
import com.cyberia.utils.SharePref
import com.microsoft.identity.client.IAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * LoadAccountTokenAction - Handles account token acquisition and refresh
 */
class LoadAccountTokenAction(
    private val accountList: List<IAccount>?,
    private val fragment: ArchiveOutlookFragment
) {
    
    suspend operator fun invoke() {
        // A null or empty list returns without touching the stored token or the message list.
        if (accountList.isNullOrEmpty()) {
            return
        }

        accountList.forEach { account ->
            if (account.claims?.get("email") == SharePref.readString(fragment.activity, "accountName", "")) {
                val accountIdentifier = account.id
                val mAccount: IAccount? = MyApp.msalApp.getAccount(accountIdentifier)
                mAccount?.let {
                    val authority = MyApp.msalApp.configuration.defaultAuthority.authorityURL.toString()
                    val acquireTokenResult = MyApp.msalApp.acquireTokenSilent(
                        MyApp.outlookScope,
                        it,
                        authority
                    )
                    SharePref.saveString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", acquireTokenResult.accessToken)
                    Log.e("TAG", "acquireTokenSilently: token acquired")
                    Log.e("TAG", "authenticationScheme: id token received")

                    // Refresh UI
                    withContext(Dispatchers.Main) {
                        // This block runs on the main dispatcher, so setting clear and the fetch
                        // happen on the main thread.
                        fragment.clear = true
                        fragment.fetchFolderData(acquireTokenResult.accessToken)
                        Log.e("TAG", "onTaskCompleted: clear : true")
                    }
                }
            }
        }
    }
}
