/*
 * Forwards the outcome of an MSAL account load for FlaggedOutlookFragment. The account list goes
 * to LoadAccountTokenTask on an IO coroutine, and errors are only logged.
 */
package com.cyberia.msoft.fragments

import android.util.Log
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FlaggedOutlookAccountsCallback(private val fragment: FlaggedOutlookFragment) :
    IPublicClientApplication.LoadAccountsCallback {
    override fun onTaskCompleted(result: List<IAccount>?) {
        // The string template prints null for a null or empty result, so logging never throws.
        Log.e("TAG", "onTaskCompleted: ${result?.firstOrNull()}")
        // Each call starts its own IO scope, so LoadAccountTokenTask runs off the callback thread
        // and is not tied to the fragment's lifecycle.
        CoroutineScope(Dispatchers.IO).launch { LoadAccountTokenTask(result, fragment)() }
    }

    /**
     * Errors are only logged; the fragment is not notified.
     */
    override fun onError(exception: MsalException) {
        Log.e("TAG", "onError: ${exception.message}")
    }
}
