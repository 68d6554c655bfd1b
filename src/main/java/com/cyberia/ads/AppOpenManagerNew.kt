/*
 * Shows Google AdMob app-open ads when the app process comes to the foreground. The init block
 * registers the instance both for per-activity callbacks, which keep `currentActivity` pointing at
 * the latest activity, and for process lifecycle events, whose ON_START triggers `fetchAd`.
 * `fetchAd` either shows an already loaded ad or starts a load whose callback shows it, while
 * `showAdIfAvailable` shows a stored ad or, when none is stored, may start a fetch. The loaded ad,
 * the loading flag and the shared `isShowingAd` flag together keep loads and shows from
 * overlapping.
 */
package com.cyberia.ads

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.cyberia.R
import com.cyberia.ui.activities.SplashActivity
import com.cyberia.utils.IS_SPLASH_SCREEN
import com.cyberia.utils.Util
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenManagerNew(private val myApplication: Application) : LifecycleEventObserver,
    Application.ActivityLifecycleCallbacks {
    /**
     * Replaced with a new callback object on every load, so only the latest request's callback is
     * kept here.
     */
    private lateinit var loadCallback: AppOpenAd.AppOpenAdLoadCallback
    private var appOpenAd: AppOpenAd? = null
    /**
     * Guards against parallel loads: set to true before `AppOpenAd.load` and cleared in both the
     * loaded and failed callbacks.
     */
    private var isLoading: Boolean = false
    /**
     * Set by the created, started, resumed, paused and post-resumed callbacks, and cleared only
     * when that same activity is destroyed; stopping an activity leaves it in place.
     */
    private var currentActivity: Activity? = null

    companion object {
        private const val TAG = "AppOpenManagerNew"
        /**
         * Lives in the companion object, so every instance reads and writes the same flag. It is
         * set to true as soon as `show` is called and again when the ad appears, and set back to
         * false on dismissal or a failed show.
         */
        var isShowingAd = false
    }

    init {
        myApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun getAppOpenAd(): AppOpenAd? {
        return appOpenAd
    }

    fun setAppOpenAd(appOpenAd: AppOpenAd?) {
        this.appOpenAd = appOpenAd
    }

    fun isLoading(): Boolean {
        return isLoading
    }

    fun setLoading(loading: Boolean) {
        this.isLoading = loading
    }

    private fun fetchAd(appOpenId: String) {
        // Needs a current activity, because the `!!` throws when none is tracked. Any one failing
        // condition (no internet, an ad on screen, a load in flight) makes the whole call do
        // nothing.
        if (Util().isInternetAvailable(currentActivity!!, false) && !isShowingAd && !isLoading) {
            Log.e(TAG, "isAdAvailable : " + isAdAvailable())
            // Have unused ad, no need to fetch another.
            if (isAdAvailable() && currentActivity !is SplashActivity) {
                showAdIfAvailable()
                return
            }
            // Set before the request so that a second ON_START arriving during the load returns
            // early instead of issuing another request.
            isLoading = true
            Log.d(TAG, "onLOadStart")
            val request = AdRequest.Builder().build()
            loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(appOpenAd: AppOpenAd) {
                    super.onAdLoaded(appOpenAd)
                    setAppOpenAd(appOpenAd)
                    setLoading(false)

                    // On SplashActivity, or with no activity left, the loaded ad is kept rather
                    // than shown.
                    if (currentActivity != null && currentActivity !is SplashActivity)
                        showAdIfAvailable()

                    Log.d(TAG, "onAdLoaded: ${appOpenAd.adUnitId}")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    setLoading(false)
                    println("AD OPEN LOADED : " + loadAdError.message)
                    Log.e(TAG, "::ERRR" + loadAdError.message + "::" + loadAdError.code)
                }
            }
            Log.e(TAG, "Req")

            // Loads with the application context, and the result comes back through
            // `loadCallback`.
            AppOpenAd.load(
                myApplication,
                appOpenId,
                request,
                loadCallback
            )
        }
    }

    /**
     * Only checks whether an ad is stored; a stored ad stays available until dismissal clears it.
     */
    private fun isAdAvailable(): Boolean {
        return appOpenAd != null
    }

    fun showAdIfAvailable() {
        Log.d(TAG, "ADSSSS:${isShowingAd}::::${isAdAvailable()}")
        println("AD OPEN LOADED : " + isShowingAd)
        println("AD OPEN LOADED : " + isAdAvailable())
        if (!isShowingAd) {
            if (isAdAvailable()) {
                Log.d(TAG, "Will show ad.")
                val fullScreenContentCallback: FullScreenContentCallback =
                    object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // Clearing the ad on dismissal makes the next `fetchAd` load a fresh
                            // one instead of showing the same ad again.
                            setAppOpenAd(null)
                            isShowingAd = false
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.d(TAG, "Error display show ad." + adError.message)

                            // The ad stays stored after a failed show, so a later call can try the
                            // same ad again.
                            isShowingAd = false
                        }

                        override fun onAdShowedFullScreenContent() {
                            isShowingAd = true
                        }
                    }

                Log.d(TAG, "$currentActivity")
                appOpenAd!!.fullScreenContentCallback = fullScreenContentCallback
                appOpenAd!!.show(currentActivity!!)
                // Set right after `show` rather than waiting for `onAdShowedFullScreenContent`, so
                // a second call made before that callback cannot start another show.
                isShowingAd = true
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                Log.d(TAG, "Can not show ad.")

                fetchAd(myApplication.getString(R.string.admob_app_open_id))
            }
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityPostResumed(activity: Activity) {
        Log.d(TAG, "onActivityPostResumed: $currentActivity")
        currentActivity = activity
    }

    override fun onActivityPostDestroyed(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Matches by instance, so destroying an older activity of the current one's class keeps
        // the reference.
        if (currentActivity != null && currentActivity === activity) {
            Log.d(TAG, "onActivityDestroyed: ${currentActivity!!.localClassName}")

            currentActivity = null
        }
    }

    override fun onActivityPreDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityPreSaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityPostSaveInstanceState(activity: Activity, outState: Bundle) {
    }

    /**
     * Of all the process events, only ON_START acts, and not while `IS_SPLASH_SCREEN` is true. The
     * `return` just hands back `fetchAd`'s Unit result.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                if (IS_SPLASH_SCREEN.not())
                    return fetchAd(myApplication.getString(R.string.admob_app_open_id))
            }
            Lifecycle.Event.ON_STOP -> {}

            Lifecycle.Event.ON_CREATE -> {}
            Lifecycle.Event.ON_PAUSE -> {}
            Lifecycle.Event.ON_RESUME -> {}
            Lifecycle.Event.ON_DESTROY -> {}
            Lifecycle.Event.ON_ANY -> {}
        }
    }
}
