// Stand-in for MSAL's AuthenticationCallback: an interactive request's result, which the user may
// also cancel.
package com.microsoft.identity.client;

public interface AuthenticationCallback extends SilentAuthenticationCallback {
    void onCancel();
}
