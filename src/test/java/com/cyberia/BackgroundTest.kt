/*
 * Exercises the app's background paths under Robolectric: StandInServers is started before and
 * stopped after each test, and the connectivity shadow reports an internet-capable active network.
 * Tests fire the scheduled alarm, run NewMainWorker directly, launch the splash screen with the
 * startup provider, and feed AppOpenManagerNew a filled ad, pumping the main looper while they
 * wait.
 */
package com.cyberia

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.testing.TestWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyberia.ads.AppOpenManagerNew
import com.cyberia.standin.StandInServers
import com.cyberia.ui.activities.SplashActivity
import com.cyberia.utils.MessageEvent
import com.cyberia.utils.NewMainWorker
import com.cyberia.utils.SharePref
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.gson.JsonObject
import io.paperdb.Paper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
import java.util.concurrent.Executors

/** What the app does on its own: the new-mail check the alarm starts, and the app-open ad. */
// A sandbox of its own (instrumentedPackages sets it apart): the process lifecycle is static, and the
// apps of other classes' tests (one JVM runs them all) leave their ad managers observing it, some
// with no screen, so that a process start here would reach them.
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, instrumentedPackages = ["com.cyberia.ads"])
class BackgroundTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Filled by onMessageEvent only while this instance is registered with EventBus.
     */
    private val events = mutableListOf<Int>()

    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        events += event.message
    }

    @Before
    fun setUp() {
        StandInServers.start()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // The active network gets the INTERNET capability, so the app's connectivity checks see a
        // connection.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @After
    fun tearDown() = StandInServers.stop()

    /**
     * Polls every 50 ms for up to 10 seconds, idling the main looper each round so work posted to
     * it runs; on timeout it returns quietly and the assertions fail instead.
     */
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
        // as on a device, the check runs off the main thread, which stores its mail
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build())
        // The alarm must already be scheduled by the app's start; its PendingIntent is fired by
        // hand twice below.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        MyApp.inboxList.clear()
        alarm.operation!!.send()
        // The first check stores the mailbox's two existing mails, so the second check sees only
        // the mail added next as new.
        waitFor { MyApp.inboxList.size == 2 }
        StandInServers.gmail.addMessage("ann.tester@gmail.com", JsonObject().apply {
            addProperty("from", "Dina Park <dina@example.com>")
            addProperty("subject", "Just arrived")
        })
        // Registered only after the first check, so events holds just what the second check posts.
        EventBus.getDefault().register(this)
        alarm.operation!!.send()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val shown = { notifications.allNotifications.map { it.extras.getString(Notification.EXTRA_TEXT) } }
        // Notifications are matched by their text; here that is the new mail's subject.
        waitFor { shown() == listOf("Just arrived") }
        EventBus.getDefault().unregister(this)
        assertEquals(listOf("Just arrived"), shown())
        assertEquals("Just arrived", MyApp.inboxList.first().subject)
        // Exactly one MessageEvent, carrying 0, came from the second check.
        assertEquals(listOf(0), events)
    }

    @Test
    fun theAppOpenAdIsAskedForOnStartAndNothingShowsWithoutFill() {
        // the app's own androidx.startup provider, which a device runs at start (process lifecycle, WorkManager)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.cyberia.androidx-startup")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Waits until AppOpenManagerNew logs a message starting with ::ERRR; the assertion below
        // requires its exact text.
        waitFor { ShadowLog.getLogsForTag("AppOpenManagerNew").any { it.msg.startsWith("::ERRR") } }
        // the process leaves the foreground, so the next test's app starts in the background
        splash.pause().stop().destroy()
        // One second of looper time runs callbacks posted by the lifecycle changes before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(ShadowLog.getLogsForTag("AppOpenManagerNew").any { it.msg == "::ERRRNo fill.::3" })
        assertFalse(AppOpenManagerNew.isShowingAd)
    }

    @Test
    fun theNewMailCheckEndsOnlyOnceTheMailIsStored() {
        StandInServers.addGoogleAccounts(app)
        SharePref.saveString(app, "accountName", "ann.tester@gmail.com")
        MyApp.inboxList.clear()
        // Clears both the in-memory list and Paper's stored mail, so the count below comes from
        // this run alone.
        Paper.book().delete("mail")
        val worker = TestWorkerBuilder.from(app, NewMainWorker::class.java, Executors.newSingleThreadExecutor()).build()
        // doWork runs on its own thread while the loop keeps idling the main looper, so a worker
        // waiting on main-thread work can still finish.
        val work = Executors.newSingleThreadExecutor().submit<ListenableWorker.Result> { worker.doWork() }
        val end = System.currentTimeMillis() + 10_000
        while (!work.isDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals(ListenableWorker.Result.success(), work.get())
        // Checked right after doWork returns, without waiting: the mails must already be stored
        // when it reports success.
        assertEquals(2, MyApp.inboxList.size)
    }

    /** An app-open ad that fills; it records the screen it is shown on. */
    private class FilledAd : AppOpenAd() {
        /**
         * Set by show, so the test sees which activity the manager chose.
         */
        var shownOn: Activity? = null
        private var callback: FullScreenContentCallback? = null
        override fun getAdUnitId() = "app-open"
        override fun getFullScreenContentCallback() = callback
        /**
         * Keeps the callback, so a set followed by a get returns what the manager installed.
         */
        override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { this.callback = callback }
        override fun show(activity: Activity) { shownOn = activity }
    }

    @Test
    fun anAdThatFillsAfterTheLastScreenClosedIsKeptAndAnOlderScreenClosingKeepsTheShownOne() {
        val manager = AppOpenManagerNew(app)
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        manager.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START) // a load starts
        first.pause().stop().destroy() // the user leaves before it fills
        val ad = FilledAd()
        // loadCallback is private, so reflection is used to deliver the filled ad as if the load
        // had finished.
        val load = AppOpenManagerNew::class.java.getDeclaredField("loadCallback").apply { isAccessible = true }
        (load.get(manager) as AppOpenAd.AppOpenAdLoadCallback).onAdLoaded(ad)
        // The ad is kept although no screen was open when it filled, and it was not shown.
        assertSame(ad, manager.getAppOpenAd())
        assertNull(ad.shownOn)
        // a second screen of the same kind opens over an older one, which then closes
        val older = Robolectric.buildActivity(Activity::class.java).setup().pause()
        val shown = Robolectric.buildActivity(Activity::class.java).setup()
        older.stop().destroy()
        // Two screens were open and the older has just closed; the ad must go to the one still
        // open.
        manager.showAdIfAvailable()
        // The static flag is reset and the observer removed, so later tests in the same JVM do not
        // see this manager or a showing ad.
        AppOpenManagerNew.isShowingAd = false
        ProcessLifecycleOwner.get().lifecycle.removeObserver(manager)
        assertSame(shown.get(), ad.shownOn)
    }
}
