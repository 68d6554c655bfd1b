package com.cyberia.msoft

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.util.Log
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.adapters.AddMailAdapter
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.utils.MAIL_LIST
import com.cyberia.utils.SharePref
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalServiceException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AuthenticationManager(private val context: Activity) {


    var mFirstAccount: IAccount? = null

    fun acquireTokenInteractively(adapter: AddMailAdapter) {
        try {
            PublicClientApplication.createMultipleAccountPublicClientApplication(
                context,
                R.raw.auth_config,
                object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                    override fun onCreated(application: IMultipleAccountPublicClientApplication?) {
                        if (application != null) {
                            // Kept on MyApp so the silent flow reuses this instance and its cached
                            // accounts.
                            MyApp.msalApp = application
                            MyApp.msalApp.acquireToken(
                                context,
                                MyApp.outlookScope,
                                getAuthInteractiveCallback(adapter)
                            )
                        }
                    }

                    override fun onError(exception: MsalException) {
                        // Handle initialization error
                        Log.e("TAG", "onError: " + exception.message)
                    }
                })
        } catch (e: Exception) {
            Log.e("TAG", "acquireTokenInteractively: " + e.message)

        }
    }

    private fun getAuthInteractiveCallback(adapter: AddMailAdapter, retrySilently: Boolean = true): AuthenticationCallback {
        return object : AuthenticationCallback {
            @SuppressLint("SuspiciousIndentation", "LogNotTimber")
            override fun onSuccess(authenticationResult: IAuthenticationResult) {
                MyApp.authResults = authenticationResult
                SharePref.saveString(
                    context,
                    "accountName",
                    authenticationResult.account.username
                )
                SharePref.saveString(
                    context,
                    "MICROSOFT_ACCESS_TOKEN",
                    authenticationResult.accessToken
                )
                SharePref.saveString(context, "PLATFORM", "Outlook")
                val accountName = SharePref.readString(context, "accountName", "")

                // The username saved just above is read back, and an empty value skips the list
                // update. The duplicate test below is a substring match on the raw JSON text, so
                // any name already contained in a stored entry counts as present.
                if (accountName != "") {
                    // Read the existing list from shared preferences
                    val existingJsonList: String =
                        SharePref.readString(context, MAIL_LIST, "")

                    // Check if the same email is already in the list
                    if (!existingJsonList.contains(accountName)) {
                        // Convert the JSON string to a List or create a new empty list if it's empty
                        val typeToken = object : TypeToken<List<String>>() {}.type
                        val existingList = Gson().fromJson<MutableList<String>>(
                            existingJsonList, typeToken
                        ) ?: mutableListOf()

                        // Add the accountName to the list
                        existingList.add(accountName)

                        // Save the updated list back to shared preferences
                        val updatedJsonList = Gson().toJson(existingList)
                        SharePref.saveString(context, MAIL_LIST, updatedJsonList)
                    }
                }

                // The dialog is closed before the inbox opens, and the same happens on cancel.
                adapter.dismissDialog()
                context.startActivity(Intent(context, InboxActivity::class.java))
            }

            override fun onError(exception: MsalException) {
                handleAuthError(exception, adapter, retrySilently)
            }

            override fun onCancel() {

                adapter.dismissDialog()
                Log.e("TAG", "onCancel: User canceled the authentication ")
            }
        }
    }

    private fun handleAuthError(exception: MsalException, adapter: AddMailAdapter, retrySilently: Boolean) {
        if (exception is MsalClientException) {
            Log.e("TAG", "MsalClientException: " + exception.message)

// This means errors happened in the sdk itself. Possible causes include - device is in airplane mode,
// no network connectivity, or the AAD/B2C endpoint couldn't be reached
        } else if (exception is MsalServiceException) {
            Log.e("TAG", "MsalServiceException: " + exception.message)
// The request reached the AAD/B2C endpoint, but the request isn't configured properly,
            //  there was an error on the server side, or the user's account was unable to get the requested token.
// Check the error and error_description to understand what happened, and the correlationid for further investigation.
        }
        // An invalid_grant retries silently, once: the silent request's own error does not retry
        // again. That path reads MyApp.authResults, which is only set by an earlier onSuccess.
        if (retrySilently && exception.errorCode == "invalid_grant") {
            acquireTokenSilently(adapter)
        }
    }

    fun acquireTokenSilently(adapter: AddMailAdapter) {
        // getAccounts and acquireTokenSilent block, so they run on the IO dispatcher rather than
        // the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // This async request reports to the same callback as the interactive flow, but its
                // errors do not retry. On success it saves the token, updates the mail list and
                // opens InboxActivity again.
                MyApp.msalApp.acquireTokenSilentAsync(
                    MyApp.outlookScope, MyApp.authResults.account,
                    MyApp.authResults.account.authority, getAuthInteractiveCallback(adapter, false)
                )
                var authResults: IAuthenticationResult
                var accounts: List<IAccount?>? = null
                // Accounts are only queried when mFirstAccount holds an id. Otherwise the blocking
                // request below is skipped and only the async one above runs.
                if (mFirstAccount?.id != null) {
                    accounts = MyApp.msalApp.getAccounts()
                }

                if (accounts != null) {
                    val authority: String =
                        MyApp.msalApp.configuration.defaultAuthority.authorityURL.toString()
                    // Uses the first listed account and the default authority from the config, not
                    // the account from the last result.
                    authResults = MyApp.msalApp.acquireTokenSilent(
                        MyApp.outlookScope,
                        accounts[0]!!,
                        authority
                    )
                    SharePref.saveString(
                        context,
                        "MICROSOFT_ACCESS_TOKEN",
                        authResults.accessToken
                    )
                    Log.e("TAG", "acquireTokenSilently: " + authResults)
                }
                // Reached even when no account was found, so the dialog still closes after the
                // async request is queued.
                adapter.dismissDialog()
            } catch (e: Exception) {
                adapter.dismissDialog()
                Log.e("TAG", "acquireTokenSilently: " + e.message)

            }
        }
    }
}
