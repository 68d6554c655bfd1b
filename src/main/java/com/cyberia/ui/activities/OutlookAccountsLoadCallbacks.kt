/*
 * Two MSAL account-load callbacks that, once accounts are loaded, get an Outlook access token
 * silently for the first account on an IO coroutine and store it in SharePref under
 * "MICROSOFT_ACCESS_TOKEN". Both use the default authority from MyApp.msalApp's configuration and
 * MyApp.outlookScope. The email callback then passes the token to
 * EmailActivity.saveOutlookFolderIds on the main thread. The search callback only stores it. Load
 * failures and token failures are only logged, so in either case no token is written.
 */
package com.cyberia.ui.activities

import android.util.Log
import com.cyberia.MyApp
import com.cyberia.utils.SharePref
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the token in the background for the first stored account; other accounts are ignored.
 */
class EmailAccountsLoadCallback(private val activity: EmailActivity) :
    IPublicClientApplication.LoadAccountsCallback {
    override fun onTaskCompleted(result: MutableList<IAccount>?) {
        Log.e("TAG", "onTaskCompleted: ${result?.getOrNull(0)}")
        // Declared outside the coroutine but only written and read inside it. It stays null unless
        // the first loaded account has an id.
        var mSignedInAccount: IAccount? = null
        CoroutineScope(Dispatchers.IO).launch {

            // Only the first loaded account is used
            if (result != null) {
                // A null or empty list, or an account without an id, stops here and no token is
                // requested.
                val firstAccount: IAccount? = result.getOrNull(0)
                if (firstAccount?.id != null)
                    // The account actually used is read again from msalApp.accounts, not from
                    // result, so result only decides whether to go on.
                    mSignedInAccount = MyApp.msalApp.accounts[0]
            }
            if (mSignedInAccount != null) {
                // Taken from the MSAL configuration, so the silent request targets the same
                // authority the app was set up with.
                val authority =
                    MyApp.msalApp.configuration.defaultAuthority.authorityURL.toString()

                val outlookScope = MyApp.outlookScope

                // The call blocks, so it runs on the IO dispatcher, not the main thread. A failure
                // (sign-in needed again, no network) is logged as onError does.
                try {
                    // This local result shadows the callback's account list for the rest of the
                    // block.
                    val result = MyApp.msalApp.acquireTokenSilent(
                        outlookScope, mSignedInAccount!!, authority
                    )
                    val accessToken = result.accessToken
                    SharePref.saveString(
                        activity, "MICROSOFT_ACCESS_TOKEN", accessToken
                    )

                    Log.e(
                        "TAG",
                        "acquireTokenSilently: token acquired"
                    )
                    // The token is saved first; the activity is then called back on the main thread.
                    withContext(Dispatchers.Main) {
                        // The token is passed straight from the auth result instead of being read
                        // back from SharePref.
                        activity.saveOutlookFolderIds(result.accessToken, false)
                    }
                } catch (exception: MsalException) {
                    Log.e("TAG", "onError: ${exception.message}")
                }
            }
        }
    }


    /**
     * Errors are only logged, so no token is saved and the activity is never called back.
     */
    override fun onError(exception: MsalException) {
        Log.e("TAG", "onError: ${exception.message}")
    }
}

/**
 * Runs the same account check and silent token request as EmailAccountsLoadCallback. The token is
 * only saved to SharePref, and the activity is never called back.
 */
class SearchAccountsLoadCallback(private val activity: SearchActivity) : IPublicClientApplication.LoadAccountsCallback {
    override fun onTaskCompleted(result: List<IAccount>?) {
        Log.e("TAG", "onTaskCompleted: ${result?.firstOrNull()}")

        // acquireTokenSilent blocks until the token arrives, so it runs on the IO dispatcher
        // instead of the callback's thread.
        CoroutineScope(Dispatchers.IO).launch {
            // Proceeds only if the loaded list has a first account with a non-null id. The account
            // used is then read again from msalApp, not taken from result.
            val account = if (result != null && result.firstOrNull() != null && result[0].id != null) {
                MyApp.msalApp.accounts[0]
            } else {
                null
            }

            // let runs only for a non-null account, so a failed check ends the coroutine without
            // any request.
            account?.let {
                val authority = MyApp.msalApp.configuration.defaultAuthority.authorityURL.toString()
                try {
                    val authResult = MyApp.msalApp.acquireTokenSilent(MyApp.outlookScope, it, authority)
                    // This uses the same key as the email callback, so whichever callback finishes
                    // last overwrites the stored token.
                    SharePref.saveString(activity, "MICROSOFT_ACCESS_TOKEN", authResult.accessToken)
                    Log.e("TAG", "acquireTokenSilently: access token received")
                    Log.e("TAG", "authenticationScheme: id token received")
                } catch (exception: MsalException) {
                    Log.e("TAG", "onError: ${exception.message}")
                }
            }
        }
    }

    /**
     * Failures are only logged. No token is stored and nothing is retried.
     */
    override fun onError(exception: MsalException) {
        Log.e("TAG", "onError: ${exception.message}")
    }
}
