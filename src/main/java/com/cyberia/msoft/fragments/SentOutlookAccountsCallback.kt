/*
 * Hands the MSAL account-loading result for the sent page to the fragment's
 * onAccountsLoadedCoroutine on an IO coroutine, logging the first account on the way.
 */
package com.cyberia.msoft.fragments

import android.util.Log
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives the account list from MSAL. Null or empty results are forwarded unchanged.
 */
class SentOutlookAccountsCallback(val fragment: SentOutlookFragment): IPublicClientApplication.LoadAccountsCallback {

    /**
     * Each callback starts its coroutine in a new scope, so two loads in a row run independently
     * of each other.
     */
    override fun onTaskCompleted(result: MutableList<IAccount>?) {
      Log.e("TAG", "onTaskCompleted: "+ result?.firstOrNull() )
        // onAccountsLoadedCoroutine runs on the IO dispatcher, off the thread that delivered the
        // callback.
        CoroutineScope(Dispatchers.IO).launch {
            fragment.onAccountsLoadedCoroutine(result)
        }
    }

    /**
     * Errors are only logged; onAccountsLoadedCoroutine is not called.
     */
    override fun onError(exception: MsalException) {
        Log.e("TAG", "onError: "+ exception.message )
    }
}
