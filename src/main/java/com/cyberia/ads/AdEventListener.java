/*
 * Callbacks for an ad's lifecycle: loaded, failed with a message, closed.
 */
package com.cyberia.ads;

public interface AdEventListener {
    void onAdLoaded(Object interstitialAd);
    void onLoadError(String errorMessage);
    void onAdClosed();
}
