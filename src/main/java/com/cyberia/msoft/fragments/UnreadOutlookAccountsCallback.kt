/*
 * Stores the signed-in Outlook account for the unread page and starts its token refresh. On a
 * finished load it writes a list holding at most the first account's id and username under
 * MICROSOFT_ACCOUNT_ID. It then calls refreshTokenAndFetch in the same IO coroutine, so the write
 * always comes before the token step. A failed load is only logged: nothing is stored and nothing
 * is fetched.
 */
package com.cyberia.msoft.fragments

import android.util.Log
import com.cyberia.utils.SharePref
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UnreadOutlookAccountsCallback (private val fragment: UnreadOutlookFragment,) :
    IPublicClientApplication.LoadAccountsCallback {
    override fun onTaskCompleted(result: MutableList<IAccount>?) {
        Log.e("TAG", "onTaskCompleted: "+result?.firstOrNull(), )
        // The preference write and the username refresh run on the IO dispatcher, off the main
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            val mutableList = mutableListOf<AccountModel>()
            // Only the first loaded account is kept, so the stored list holds one entry, or none
            // when no account is signed in.
            result?.firstOrNull()?.let { mutableList.add(AccountModel(it.id, it.username)) }
            SharePref.writeList(fragment.activity,MICROSOFT_ACCOUNT_ID,mutableList)
            fragment.refreshTokenAndFetch()
        }
    }

    /**
     * Load failures are only logged; nothing is stored.
     */
    override fun onError(exception: MsalException) {

        Log.e("TAG", "onError: "+exception.message, )
    }

}
