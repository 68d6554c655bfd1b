/*
 * Finds the MSAL account whose email claim matches the saved account name and silently acquires a
 * token for it. It saves that token and reloads folder data on the main thread. Only the folder
 * fetch is switched to the main thread, so the token request itself runs on the caller's
 * dispatcher.
 */
package com.cyberia.msoft.fragments

import android.util.Log
import com.cyberia.MyApp
import com.cyberia.utils.SharePref
import com.microsoft.identity.client.IAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SpamOutlookFragment.fetchTokenForAccounts(allAccounts: MutableList<IAccount>?) {
    allAccounts?.let { accountList ->
        for (account in accountList) {
            // An account with no claims map compares as null here, so it is skipped.
            if (account.claims?.get("email") ==
                SharePref.readString(mActivity, "accountName", "")
            ) {
                val id = account.id
                // The account is looked up again by id, and nothing further happens if the lookup
                // returns null.
                val mAccount: IAccount? = MyApp.msalApp.getAccount(id)

                mAccount?.let {
                    val authority = MyApp.msalApp.configuration.defaultAuthority.authorityURL.toString()
                    val authenticationResult = MyApp.msalApp.acquireTokenSilent(MyApp.outlookScope, mAccount, authority)
                    SharePref.saveString(mActivity, "MICROSOFT_ACCESS_TOKEN", authenticationResult.accessToken)
                    Log.e("TAG", "acquireTokenSilently: token acquired")
                    Log.e("TAG", "authenticationScheme: id token received")

                    // This path sets clear to true before fetchFolderData, while the reset and
                    // paging paths set it to false.
                    withContext(Dispatchers.Main) {
                        clear = true
                        fetchFolderData(authenticationResult.accessToken)
                        Log.e("TAG", "onTaskCompleted: clear : $clear")
                    }
                }
            }
        }
    }
}
