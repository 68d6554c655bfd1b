// Stand-in for Google Mobile Ads' FullScreenContentCallback: the events of a shown full-screen ad
// that the app overrides.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
