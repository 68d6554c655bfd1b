/*
 * Among the given MSAL accounts, picks those whose email claim equals the saved account name,
 * silently fetches a token for each, saves it, and has the fragment reload folders on the main
 * thread.
 */
package com.cyberia.msoft.fragments

import android.util.Log

import com.cyberia.MyApp
import com.cyberia.utils.SharePref
import com.microsoft.identity.client.IAccount

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadAccountBlock(
    private val accounts: List<IAccount>?,
    private val fragment: OutlookInboxFragment
) {
    suspend fun execute() {
        accounts?.forEach {
            // Every matching account is handled; a null list or no match does nothing.
            if (it.claims?.get("email") == SharePref.readString(fragment.activity, "accountName", "")) {
                val account = MyApp.msalApp.getAccount(it.id)
                account?.let { account ->
                    val authority = MyApp.msalApp.configuration.defaultAuthority.authorityURL.toString()
                    // This MSAL overload is synchronous, which is why the fragment update below
                    // switches to the main dispatcher.
                    val authResult = MyApp.msalApp.acquireTokenSilent(
                        MyApp.outlookScope,
                        account,
                        authority
                    )
                    // Saving the token here lets the archive and delete blocks read it under the
                    // same key.
                    SharePref.saveString(
                        fragment.activity,
                        "MICROSOFT_ACCESS_TOKEN",
                        authResult.accessToken
                    )
                    Log.e("TAG", "acquireTokenSilently: success")
                    Log.e("TAG", "authenticationScheme: id token received")
                    withContext(Dispatchers.Main) {
                        fragment.clear = true
                        fragment.fetchFolderData(authResult.accessToken)
                        Log.e("TAG", "onTaskCompleted: clear : true")

                    }
                }
            }
        }

    }
}
