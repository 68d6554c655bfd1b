// Stand-in for Google Mobile Ads (not served by any registry the build uses): an ad request; only
// the builder the app calls.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
