/*
 * Receives the result of an MSAL account load for ArchiveOutlookFragment and forwards the account
 * list to LoadAccountTokenAction on a background coroutine. A failed load ends in a log line only.
 */
package com.cyberia.msoft.fragments

import android.util.Log
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ArchiveOutlookAccountsCallback(private val fragment: ArchiveOutlookFragment,) : IPublicClientApplication.LoadAccountsCallback {

    override fun onTaskCompleted(accounts: List<IAccount>?) {
        // The safe call gives null for a null or empty list, and Kotlin's toString on null yields
        // the text null, so this log line cannot throw.
        Log.e("TAG", "onTaskCompleted: " + accounts?.firstOrNull().toString())
        // Hands the account list, which may be null or empty, to LoadAccountTokenAction on the IO
        // dispatcher instead of the callback's thread.
        CoroutineScope(Dispatchers.IO).launch {
            // A new LoadAccountTokenAction is built for each callback and run through its invoke
            // operator.
            LoadAccountTokenAction(accounts, fragment)()
        }
    }

    /**
     * Failures are only logged, so no accounts get handled.
     */
    override fun onError(exception: MsalException) {
        Log.e("TAG", "onError: " + exception.message)
    }
}
