/*
 * Receives the outcome of an MSAL account load for the trash page. A finished load is passed
 * unchanged to the fragment's loadAccountTokensTask in a coroutine on the IO dispatcher. There the
 * matching account's token is fetched and the list reloaded. A failed load is only logged, so no
 * token refresh or reload follows.
 */
package com.cyberia.msoft.fragments

import android.util.Log
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Handles the accounts loaded by the MSAL client on a background dispatcher
class TrashOutlookAccountsCallback(private val fragment: TrashOutlookFragment) : IPublicClientApplication.LoadAccountsCallback {
    override fun onTaskCompleted(result: MutableList<IAccount>?) {
        // The result may be null and goes to loadAccountTokensTask unchanged, on the IO dispatcher
        // rather than the MSAL callback thread.
        CoroutineScope(Dispatchers.IO).launch { fragment.loadAccountTokensTask(result) }
    }

    /**
     * On failure the error is only logged and loadAccountTokensTask is never called.
     */
    override fun onError(exception: MsalException) {
        Log.e("TAG", "onError: " + exception.message)
    }
}
