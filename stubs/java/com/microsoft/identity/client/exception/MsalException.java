// Stand-in for MSAL (Microsoft Authentication Library; not served by any registry the build uses):
// the failure every MSAL callback reports, with its error code.
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {
    private final String errorCode;

    public MsalException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
