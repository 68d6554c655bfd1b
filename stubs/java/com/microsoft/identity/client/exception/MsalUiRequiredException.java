// Stand-in for MSAL: a silent request that needs an interactive sign-in first.
package com.microsoft.identity.client.exception;

public class MsalUiRequiredException extends MsalServiceException {
    public MsalUiRequiredException(String errorCode, String message) {
        super(errorCode, message);
    }
}
