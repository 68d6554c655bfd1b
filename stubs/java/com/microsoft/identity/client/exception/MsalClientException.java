// Stand-in for MSAL: a failure inside the library itself (bad configuration, wrong thread, ...).
package com.microsoft.identity.client.exception;

public class MsalClientException extends MsalException {
    public MsalClientException(String errorCode, String message) {
        super(errorCode, message);
    }
}
