/*
 * Restores the Outlook session: it finds the loaded account whose email claim matches the saved
 * account name, silently acquires a token for it against the default authority, and saves that
 * token. It then marks the fragment for clearing and refetches folder data. The token request runs
 * on the caller's dispatcher, and only the fragment work is moved to the main thread.
 */
package com.cyberia.msoft.fragments

import android.util.Log

import com.cyberia.MyApp
import com.cyberia.utils.SharePref
import com.microsoft.identity.client.IAccount

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UnreadOutlookFragmentLoadAccountOnTaskCompleted(
    private val accountList: List<IAccount>?,
    private val fragment: UnreadOutlookFragment
) {
    suspend fun execute() {
        // A null list means no accounts were loaded, so nothing is fetched.
        if (accountList == null) {
            return
        }
        // The loop does not stop at a match, so each account with that email triggers its own
        // token request and fetch.
        for (account in accountList) {
            if (account.claims?.get("email") == SharePref.readString(fragment.activity, "accountName", "")) {
                MyApp.msalApp.getAccount(account.id)
                    ?.let {
                        val authority = MyApp.msalApp.configuration.defaultAuthority.authorityURL.toString()
                        val authenticationResult = MyApp.msalApp.acquireTokenSilent(MyApp.outlookScope, it, authority)
                        SharePref.saveString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", authenticationResult.accessToken)
                        Log.e("TAG", "acquireTokenSilently: token received")
                        Log.e("TAG", "authenticationScheme: id token received")

                        // Fragment state and the fetch run on the main dispatcher.
                        withContext(Dispatchers.Main) {
                            fragment.clear = true
                            fragment.fetchFolderData(authenticationResult.accessToken)
                            Log.e("TAG", "onTaskCompleted: clear : true")
                        }
                    }
            }
        }
    }
}
