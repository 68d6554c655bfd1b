/*
 * Runs the search screen end to end for Gmail, Outlook and Yahoo accounts, plus one check that a
 * failed silent token request crashes nothing. openSearch starts StandInServers with the given
 * data and gives the active network internet capability. It then saves the account prefs, opens
 * InboxActivity and builds SearchActivity from the exact intent its search icon started. Results
 * arrive from background work, so waitFor polls while idle drains the looper and re-lays out the
 * search window, letting RecyclerView create the rows that results reads. controller is set only
 * by openSearch, idle checks it before use, and the servers are stopped after every test.
 */
package com.cyberia.ui

import android.Manifest
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.msoft.adapter.OutlookMessageAdapter
import com.cyberia.standin.StandInServers
import com.cyberia.ui.activities.AddAccountActivity
import com.cyberia.ui.activities.EmailAccountsLoadCallback
import com.cyberia.ui.activities.EmailActivity
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.ui.activities.SearchAccountsLoadCallback
import com.cyberia.ui.activities.SearchActivity
import com.cyberia.uncaughtDuring
import com.cyberia.utils.SharePref
import com.cyberia.utils.VIEW_TYPE_ITEM
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalUiRequiredException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.lang.reflect.Proxy

/** The inbox screen's search icon opens the search screen, which searches the account's platform. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class SearchActivityTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var controller: ActivityController<SearchActivity>
    /**
     * This reads controller on every access, so it always returns the current activity after pause
     * and resume.
     */
    private val search: SearchActivity get() = controller.get()

    @After
    fun stopServers() = StandInServers.stop()

    /** Saves the account as adding it does, opens the inbox screen and taps its search icon. */
    private fun openSearch(platform: String, account: String, data: JsonObject = StandInServers.defaultData(), signIn: () -> Unit = {}) {
        // storage allowed: the message screen's Dexter request would else wait on a screen no test answers
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The property is set before StandInServers.start runs, so the server startup that follows
        // can see it.
        System.setProperty("greenmail.startup.timeout", "20000")
        StandInServers.start(data)
        StandInServers.addGoogleAccounts(app)
        // The active network is given internet capability so the app's online checks pass; the
        // saved-accounts test, which skips this, sees the "no internet" notice.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // signIn runs after the servers and network are ready but before the prefs and inbox, so
        // anything it saves exists when the inbox opens.
        signIn()
        // The TEMP_YAHOO keys are written for every platform, not only Yahoo; for Yahoo they
        // supply the address and app password used to log in.
        mapOf("PLATFORM" to platform, "accountName" to account, "TEMP_YAHOO_MAIL" to account,
            "TEMP_YAHOO_PASSWORD" to "app-password-1").forEach { (k, v) -> SharePref.saveString(app, k, v) }
        val inbox = Robolectric.buildActivity(InboxActivity::class.java).setup().get()
        idle()
        inbox.requireViewById<View>(R.id.ivSearch).performClick()
        val started = shadowOf(inbox).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, started.component!!.className)
        // Building from the recorded intent keeps every extra the inbox put on it.
        controller = Robolectric.buildActivity(SearchActivity::class.java, started).setup()
        idle()
    }

    private fun searchFor(query: String) {
        search.requireViewById<EditText>(R.id.edtMail).setText(query)
        search.requireViewById<View>(R.id.ivSearch).performClick()
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        // Before openSearch assigns controller there is no search window, so only the looper is
        // drained.
        if (!::controller.isInitialized) return
        // A forced 1080x1920 layout makes RecyclerView attach the rows that fit on screen, which
        // results then reads.
        val decor = search.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    /**
     * Polls for up to 10 s in 50 ms steps, and never fails on its own; the following assert
     * reports a timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idle()
        }
        // The extra 300 ms and drain run even after the condition holds, letting work that lands
        // just after it, such as a list refresh, settle before the asserts.
        Thread.sleep(300)
        idle()
    }

    /** The subjects the shown result list holds, loader row aside. */
    private fun results(id: Int = R.id.rvView): List<String> {
        val list = search.requireViewById<RecyclerView>(id)
        // Only attached rows are read, and mapNotNull drops any row without tvSubTitle, such as
        // the loader row.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tvSubTitle)?.text?.toString() }
    }

    @Test
    fun gmailSearchFindsTheMatchingMailAndADeleteInTheMessageScreenTakesItOut() {
        // MyApp.tempList is shared app-wide state, so it is emptied first to keep other tests'
        // items out of this search.
        MyApp.tempList.clear()
        openSearch("Google", "ann.tester@gmail.com")
        searchFor("report")
        waitFor { results() == listOf("Quarterly report") }
        assertEquals(listOf("Quarterly report"), results())

        // Clicking the row's cView starts EmailActivity, which is then built from that recorded
        // intent.
        search.requireViewById<RecyclerView>(R.id.rvView).getChildAt(0).requireViewById<View>(R.id.cView).performClick()
        val mail = Robolectric.buildActivity(EmailActivity::class.java, shadowOf(search).nextStartedActivity).setup().get()
        mail.requireViewById<View>(R.id.ivDelete).performClick()
        // single() asserts that exactly one server message has this subject, so the label check
        // targets the deleted mail.
        val id = StandInServers.gmail.find("ann.tester@gmail.com", "Quarterly report").single()
        waitFor { mail.isFinishing }
        // The delete moves the message to TRASH on the server rather than removing it, so its
        // labels can still be read.
        assertTrue("TRASH" in StandInServers.gmail.labelsOf("ann.tester@gmail.com", id)!!)
        // Pausing and resuming makes the search screen rebuild its list, which drops the trashed
        // mail.
        controller.pause().resume()
        idle()
        assertEquals(emptyList<String>(), results())
    }

    @Test
    fun outlookSearchPagesOnScrollingAndANewQueryStartsAfresh() {
        val data = StandInServers.defaultData()
        val inbox = data.getAsJsonArray("outlook")[0].asJsonObject.getAsJsonObject("folders").getAsJsonArray("Inbox")
        // The 14 added inbox messages all match "bulk", each dated one day before the previous, so
        // Bulk 1 is newest; this is more than the first page of at least 10 holds.
        for (i in 1..14) inbox.add(JsonObject().apply {
            addProperty("id", "bulk-$i"); addProperty("from", "Fay Ng <fay@example.com>")
            add("to", JsonArray().apply { add("carl.tester@outlook.com") })
            addProperty("subject", "Bulk $i"); addProperty("body", "Text."); addProperty("date", "2026-11-%02dT10:00:00Z".format(30 - i))
        })
        openSearch("Outlook", "carl.tester@outlook.com", data) {
            // Carl signs in from the add-account screen, which saves his token
            val add = Robolectric.buildActivity(AddAccountActivity::class.java).setup().get()
            add.window.decorView.apply { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }
            // The third row's card starts sign-in from the add-account screen;
            // peekNextStartedActivity waits for the start without removing it from the record.
            add.requireViewById<RecyclerView>(R.id.rvView).getChildAt(2).requireViewById<View>(R.id.cvView).performClick()
            waitFor { shadowOf(add).peekNextStartedActivity() != null }
        }
        searchFor("bulk")
        val list = search.requireViewById<RecyclerView>(R.id.rvViewOutlook)
        val adapter = list.adapter as OutlookMessageAdapter
        // the messages held, loader row aside
        fun loaded() = (0 until adapter.itemCount).count { adapter.getItemViewType(it) == VIEW_TYPE_ITEM }
        waitFor { loaded() >= 10 }
        assertTrue(results(R.id.rvViewOutlook).all { it.startsWith("Bulk") })
        // Scrolling 10,000 px reaches the list's end, which loads the next page until all 14
        // messages are held.
        list.scrollBy(0, 10_000)
        waitFor { loaded() == 14 }
        assertEquals(14, loaded())

        searchFor("invoice")
        waitFor { results(R.id.rvViewOutlook) == listOf("Invoice 2041") }
        // The new query replaces the 14 earlier messages instead of appending to them, leaving
        // only the one invoice.
        assertEquals(1, loaded())
    }

    @Test
    fun aYahooResultKeepsItsPlainAttachmentName() {
        val data = StandInServers.defaultData()
        // "notestxt" is valid base64, so decoding the plain name would turn it into other bytes
        data.getAsJsonArray("yahoo")[0].asJsonObject.getAsJsonObject("folders").getAsJsonArray("INBOX").add(JsonParser.parseString(
            """{"from": "Finn Gray <finn@example.com>", "to": "dana.tester@yahoo.com", "subject": "Notes", "body": "Attached.",
            "date": "2026-12-11T12:00:00Z", "attachments": [{"name": "notes.txt", "contentType": "text/plain", "text": "a note"}]}"""))
        openSearch("Yahoo", "dana.tester@yahoo.com", data)
        searchFor("Notes")
        waitFor { results().isNotEmpty() }
        // yahooInboxList holds the parsed results, and its only attachment must keep the plain
        // file name.
        assertEquals("notes.txt", search.yahooInboxList.single().attachment.single().fileName)
    }

    @Test
    fun aSilentTokenRequestThatFailsCrashesNothing() {
        lateinit var real: IMultipleAccountPublicClientApplication
        // The real client is built from auth_config so the proxy below can return its
        // configuration; idle lets its creation callback set real.
        PublicClientApplication.createMultipleAccountPublicClientApplication(app, R.raw.auth_config,
            object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                override fun onCreated(application: IMultipleAccountPublicClientApplication) { real = application }
                override fun onError(exception: MsalException) = throw exception
            })
        idle()
        // This proxy IAccount returns one fixed string for every method call.
        val account = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IAccount::class.java)) { _, _, _ -> "carl" } as IAccount
        // Carl's stored sign-in must be renewed interactively
        MyApp.msalApp = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMultipleAccountPublicClientApplication::class.java)) { _, m, _ ->
            when (m.name) {
                "getAccounts" -> listOf(account)
                "getConfiguration" -> real.configuration
                else -> throw MsalUiRequiredException("no_account_found", "Sign in again.")
            }
        } as IMultipleAccountPublicClientApplication
        try {
            // The assert expects uncaughtDuring to return no throwables over the 1000 ms in which
            // both callbacks run.
            assertEquals(emptyList<Throwable>(), uncaughtDuring(1000) {
                // Both activities are constructed directly, with no lifecycle, so only the
                // callbacks' handling of the failure is exercised.
                SearchAccountsLoadCallback(SearchActivity()).onTaskCompleted(listOf(account))
                EmailAccountsLoadCallback(EmailActivity()).onTaskCompleted(mutableListOf(account))
            })
        } finally {
            // msalApp is app-wide, so it is restored in finally even when the assert fails,
            // keeping the proxy out of later tests.
            MyApp.msalApp = real
        }
    }

    @Test
    fun yahooSearchFindsInboxMailBySubjectAndANewQueryStartsAfresh() {
        openSearch("Yahoo", "dana.tester@yahoo.com")
        searchFor("Concert")
        waitFor { results().isNotEmpty() }
        assertEquals(listOf("Concert tickets"), results())
        // A second query on the same screen must show only its own match, with nothing left from
        // the first query.
        searchFor("Photos")
        waitFor { results() == listOf("Photos from the trip") }
        assertEquals(listOf("Photos from the trip"), results())
    }
}
