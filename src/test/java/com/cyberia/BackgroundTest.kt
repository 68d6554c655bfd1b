package com.cyberia

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyberia.ads.AppOpenManagerNew
import com.cyberia.standin.StandInServers
import com.cyberia.ui.activities.SplashActivity
import com.cyberia.utils.MessageEvent
import com.cyberia.utils.SharePref
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** What the app does on its own: the new-mail check the alarm starts, and the app-open ad. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class BackgroundTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val events = mutableListOf<Int>()

    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        events += event.message
    }

    @Before
    fun setUp() {
        StandInServers.start()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @After
    fun tearDown() = StandInServers.stop()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theAlarmsBroadcastChecksGmailAndNotifiesOfTheNewMail() {
        StandInServers.addGoogleAccounts(app)
        SharePref.saveString(app, "accountName", "ann.tester@gmail.com")
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        MyApp.inboxList.clear()
        alarm.operation!!.send()
        waitFor { MyApp.inboxList.size == 2 }
        StandInServers.gmail.addMessage("ann.tester@gmail.com", JsonObject().apply {
            addProperty("from", "Dina Park <dina@example.com>")
            addProperty("subject", "Just arrived")
        })
        EventBus.getDefault().register(this)
        alarm.operation!!.send()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val shown = { notifications.allNotifications.map { it.extras.getString("android.text") } }
        waitFor { shown() == listOf("Just arrived") }
        EventBus.getDefault().unregister(this)
        assertEquals(listOf("Just arrived"), shown())
        assertEquals("Just arrived", MyApp.inboxList.first().subject)
        assertEquals(listOf(0), events)
    }

    @Test
    // a sandbox of its own: the process lifecycle is static, and the apps of earlier tests (one JVM
    // runs them all) leave their ad managers observing it, some with no screen
    @Config(instrumentedPackages = ["com.cyberia.ads"])
    fun theAppOpenAdIsAskedForOnStartAndNothingShowsWithoutFill() {
        // the app's own androidx.startup provider, which a device runs at start (process lifecycle, WorkManager)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.cyberia.androidx-startup")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor { ShadowLog.getLogsForTag("AppOpenManagerNew").any { it.msg.startsWith("::ERRR") } }
        // the process leaves the foreground, so the next test's app starts in the background
        splash.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(ShadowLog.getLogsForTag("AppOpenManagerNew").any { it.msg == "::ERRRNo fill.::3" })
        assertFalse(AppOpenManagerNew.isShowingAd)
    }
}
