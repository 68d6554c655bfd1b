// Stand-in for MSAL's IAuthenticationResult: only the members the app reads.
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    String getAccessToken();

    IAccount getAccount();
}
