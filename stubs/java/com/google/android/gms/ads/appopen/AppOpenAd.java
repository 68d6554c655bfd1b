// Stand-in for Google Mobile Ads' AppOpenAd: only the members the app calls. There is no ad server
// here, so a load never fills: it reports a no-fill LoadAdError to the callback on the main thread,
// and no AppOpenAd is ever made.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class AppOpenAd {
    private static final int ERROR_CODE_NO_FILL = 3;
    private static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    public static void load(Context context, String adUnitId, AdRequest request,
            AppOpenAdLoadCallback loadCallback) {
        if (context == null || adUnitId == null || request == null || loadCallback == null) {
            throw new IllegalArgumentException("context, adUnitId, request and loadCallback must not be null");
        }
        LoadAdError noFill = new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", ERROR_DOMAIN);
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdFailedToLoad(noFill));
    }

    public abstract String getAdUnitId();

    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    /** The outcome of AppOpenAd.load. */
    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
