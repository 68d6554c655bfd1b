package com.cyberia.msoft.fragments

import android.util.Log
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DraftsOutlookAccountsCallback(private val fragment: DraftsOutlookFragment) :
    IPublicClientApplication.LoadAccountsCallback {
    /**
     * result may be null or empty. The log then shows null, and the list is passed on unchanged.
     */
    override fun onTaskCompleted(result: MutableList<IAccount>?) {
        Log.e("TAG", "onTaskCompleted: ${result?.firstOrNull()}")
        // signInSilentlyForAccounts runs on the IO dispatcher in a fresh scope, which is not bound
        // to the fragment's lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            fragment.signInSilentlyForAccounts(result)
        }
    }

    override fun onError(exception: MsalException) {
        Log.e("TAG", "onError: ${exception.message}")
    }
}
