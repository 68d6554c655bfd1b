// Stand-in for MSAL's IPublicClientApplication and its listener interfaces: only the members the app
// calls. Callbacks run on the main thread.
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

import java.util.List;

public interface IPublicClientApplication {

    interface IMultipleAccountApplicationCreatedListener {
        void onCreated(IMultipleAccountPublicClientApplication application);

        void onError(MsalException exception);
    }

    interface LoadAccountsCallback {
        void onTaskCompleted(List<IAccount> result);

        void onError(MsalException exception);
    }

    PublicClientApplicationConfiguration getConfiguration();

    /** Signs a user in interactively and reports the result to [callback]. */
    void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback);
}
