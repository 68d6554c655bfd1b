// Stand-in for MSAL's IMultipleAccountPublicClientApplication: only the members the app calls. The
// blocking calls must not run on the main thread.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

import java.util.List;

public interface IMultipleAccountPublicClientApplication extends IPublicClientApplication {

    void getAccounts(LoadAccountsCallback callback);

    List<IAccount> getAccounts() throws InterruptedException, MsalException;

    /** The signed-in account with [identifier], or null. */
    IAccount getAccount(String identifier) throws InterruptedException, MsalException;

    IAuthenticationResult acquireTokenSilent(String[] scopes, IAccount account, String authority)
            throws InterruptedException, MsalException;

    void acquireTokenSilentAsync(String[] scopes, IAccount account, String authority,
            SilentAuthenticationCallback callback);
}
