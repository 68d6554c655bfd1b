/*
 * Receives the MSAL result of loading accounts for the inbox page and passes it, together with the
 * fragment, to LoadAccountBlock on a background coroutine; a load error is only logged.
 */
package com.cyberia.msoft.fragments

import android.util.Log
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OutlookInboxAccountsCallback(private val fragment: OutlookInboxFragment) :
    IPublicClientApplication.LoadAccountsCallback {
    /**
     * Logs only the first account, or null for a null or empty list; nothing here filters the list
     * before it is passed on.
     */
    override fun onTaskCompleted(result: MutableList<IAccount>?) {
        Log.e("TAG", "onTaskCompleted: " + result?.firstOrNull())

        // LoadAccountBlock runs on the IO dispatcher, not the main thread, and receives result even
        // when it is null.
        CoroutineScope(Dispatchers.IO).launch {
            LoadAccountBlock(result, fragment).execute()
        }
    }

    /**
     * Errors are only logged, so the fragment gets no notice of a failed load.
     */
    override fun onError(exception: MsalException) {
        Log.e("TAG", "onError: " + exception.message)
    }
}
