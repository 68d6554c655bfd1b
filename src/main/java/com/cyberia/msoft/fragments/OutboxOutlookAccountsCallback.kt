/*
 * Bridges MSAL's account-load callback to OutboxOutlookFragment. A successful load launches
 * OutboxOutlookFragmentLoadAccount, which may refresh the token and fetch again. An error stops at
 * a log line.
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
 * Loads accounts for the fragment. The result may be null and is passed on unchanged to
 * OutboxOutlookFragmentLoadAccount on an IO coroutine.
 */
class OutboxOutlookAccountsCallback internal constructor(private val fragment: OutboxOutlookFragment) : IPublicClientApplication.LoadAccountsCallback {
    override fun onTaskCompleted(result: MutableList<IAccount>?) {
        Log.e("TAG", "onTaskCompleted: "+result?.firstOrNull())
        // A fresh CoroutineScope for each callback means the launched work is not cancelled with
        // the fragment. It runs on the IO dispatcher because the account step makes a synchronous
        // token call.
        CoroutineScope(Dispatchers.IO).launch { OutboxOutlookFragmentLoadAccount(result, fragment).execute() }


    }

    /**
     * A failed account load is only logged. The fragment is not notified.
     */
    override fun onError(exception: MsalException) {
        Log.e("TAG", "onError: "+exception.message)

    }
}
