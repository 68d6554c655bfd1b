/*
 * Receives the accounts MSAL loads and passes them to the fragment's fetchTokenForAccounts on a
 * coroutine; a load error is only logged.
 */
package com.cyberia.msoft.fragments

import android.util.Log
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpamOutlookAccountsCallback(private val fragment: SpamOutlookFragment) : IPublicClientApplication.LoadAccountsCallback {
    override fun onTaskCompleted(result: MutableList<IAccount>?) {
        // A new scope on the IO dispatcher runs token fetching off the calling thread; a null
        // account list makes the coroutine do nothing.
        CoroutineScope(Dispatchers.IO).launch {
            result?.let { fragment.fetchTokenForAccounts(it) }
        }
    }

    override fun onError(exception: MsalException) {
        Log.e("TAG", "onError: ${exception.message}")
    }
}
