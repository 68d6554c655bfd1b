// Stand-in for Google Play services auth (not served by any registry the build uses): the failure
// GoogleAuthUtil reports, as google-api-client-android's GoogleAccountCredential catches it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
