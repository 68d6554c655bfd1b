/*
 * Checks where the splash sends the user. Each test builds SplashActivity through its full
 * lifecycle, advances the paused main looper by 2.5 s of virtual time so that the splash's delayed
 * work runs, and then reads which activity class it started. A stored "first_time" flag of false
 * is all that separates the inbox case from the intro case.
 */
package com.cyberia

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.ui.activities.IntroActivity
import com.cyberia.ui.activities.SplashActivity
import com.cyberia.utils.SharePref
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The app's start: the splash routes a new user to the intro and a returning user to the inbox. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class SplashActivityTest {
    /**
     * Returns null when the splash started nothing within the 2500 ms, so the assertEquals then
     * fails on null rather than throwing.
     */
    private fun nextScreenAfterSplash(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun firstRunOpensIntro() {
        assertEquals(IntroActivity::class.java.name, nextScreenAfterSplash())
    }

    @Test
    fun laterRunOpensInbox() {
        // This is written before nextScreenAfterSplash builds the activity, so the flag is already
        // in place however early the splash reads it.
        SharePref.saveBoolean(ApplicationProvider.getApplicationContext<Context>(), "first_time", false)
        assertEquals(InboxActivity::class.java.name, nextScreenAfterSplash())
    }
}
