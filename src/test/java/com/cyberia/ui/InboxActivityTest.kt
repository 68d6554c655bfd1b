/*
 * Checks InboxActivity under Robolectric against StandInServers, which are started before each
 * test and stopped after it. Each test first writes the PLATFORM and accountName prefs that the
 * activity reads when it is created. It then builds the activity and drains the main looper so
 * that posted work runs. Only after that does it assert on the shown pager page, MyApp.label, the
 * selection bar or the next started activity. openFor keeps this order: prefs first, then the
 * build, then the idle.
 */
package com.cyberia.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.models.IdWithPosition
import com.cyberia.standin.StandInServers
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.utils.FROM_SETTING
import com.cyberia.utils.MAIL_LIST
import com.cyberia.utils.SharePref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class InboxActivityTest {
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServers() = StandInServers.start()

    @After
    fun stopServers() = StandInServers.stop()

    /**
     * The two prefs must be saved before the build, because setup() runs onCreate at once; idling
     * afterwards lets any posted page change land before currentItem is read.
     */
    private fun openFor(platform: String, account: String): InboxActivity {
        SharePref.saveString(app, "PLATFORM", platform)
        SharePref.saveString(app, "accountName", account)
        val inbox = Robolectric.buildActivity(InboxActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return inbox
    }

    /**
     * Reads the index of the page the fragmentContainer pager is showing, not the fragment itself.
     */
    private fun currentPage(inbox: InboxActivity) = inbox.requireViewById<ViewPager2>(R.id.fragmentContainer).currentItem

    @Test
    fun itOpensOnThePageOfTheSavedPlatform() {
        // A non-default label is set first, so the next assert shows that opening on Google resets
        // it to "inbox".
        MyApp.label = "outlookInbox"
        assertEquals(0, currentPage(openFor("Google", "ann.tester@gmail.com")))
        assertEquals("inbox", MyApp.label)
        // Each call builds a fresh activity over rewritten prefs, so the same process maps Google
        // to page 0, Outlook to 11 and Yahoo to 19.
        assertEquals(11, currentPage(openFor("Outlook", "carl.tester@outlook.com")))
        assertEquals(19, currentPage(openFor("Yahoo", "dana.tester@yahoo.com")))
    }

    @Test
    fun theAccountsPageShowsTheGmailTotalAndSwitchesToAnotherAccount() {
        StandInServers.addGoogleAccounts(app)
        // The JSON array in MAIL_LIST becomes the accounts list, so row 0 is the Gmail address and
        // row 1 the Yahoo one.
        SharePref.saveString(app, MAIL_LIST, """["ann.tester@gmail.com","dana.tester@yahoo.com"]""")
        val inbox = openFor("Google", "ann.tester@gmail.com")
        inbox.showPage(InboxActivity.ACCOUNT_PAGE)
        shadowOf(Looper.getMainLooper()).idle()
        val page = inbox.pagerAdapter.accountFragment.requireView()
        val total = page.requireViewById<TextView>(R.id.textView12)
        // The total arrives asynchronously, so this polls for up to 10 s, sleeping 50 ms and
        // draining the looper between checks; if it never reaches "6", the assert below reports
        // the last text.
        val end = System.currentTimeMillis() + 10_000
        while (total.text.toString() != "6" && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("6", total.text.toString())
        // A RecyclerView creates no child rows until it is measured and laid out, so the window is
        // forced to 1080x1920 before getChildAt(1) can return the Yahoo row.
        val decor = inbox.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
        page.requireViewById<RecyclerView>(R.id.rvView).getChildAt(1).performClick()
        // Picking the Yahoo row restarts InboxActivity and rewrites the account, platform and
        // label to match the chosen address.
        assertEquals(InboxActivity::class.java.name, shadowOf(inbox).nextStartedActivity.component!!.className)
        assertEquals("dana.tester@yahoo.com", SharePref.readString(app, "accountName", ""))
        assertEquals("Yahoo", SharePref.readString(app, "PLATFORM", ""))
        assertEquals("yahooInbox", MyApp.label)
    }

    @Test
    fun startedAgainItShowsTheFirstPageNotTheOneItLeft() {
        SharePref.saveString(app, "PLATFORM", "Google")
        SharePref.saveString(app, "accountName", "ann.tester@gmail.com")
        val controller = Robolectric.buildActivity(InboxActivity::class.java).setup()
        // Page 10 is shown before the new intent arrives, so a result of 0 proves the page was
        // reset rather than kept.
        controller.get().showPage(10)
        controller.newIntent(Intent(app, InboxActivity::class.java).putExtra(FROM_SETTING, true))
        shadowOf(Looper.getMainLooper()).idle()
        val again = shadowOf(controller.get()).nextStartedActivity
        val shown = if (again == null) controller.get() else Robolectric.buildActivity(InboxActivity::class.java, again).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, currentPage(shown))
        assertEquals("inbox", MyApp.label)
    }

    @Test
    fun theSelectionBarShowsTheCountAndLeavesWhenEmptied() {
        val inbox = openFor("Google", "ann.tester@gmail.com")
        val selectBar = inbox.requireViewById<View>(R.id.cvSelectAll)
        // Two selected ids make the select bar visible with the count "2"; passing an empty list
        // hides the bar and brings back the search card.
        inbox.changeLayout(arrayListOf(IdWithPosition(0, "a"), IdWithPosition(1, "b")), position = 1)
        assertEquals(View.VISIBLE, selectBar.visibility)
        assertEquals("2", inbox.binding.tvTotalMail.text.toString())
        inbox.changeLayout(arrayListOf(), position = 1)
        assertEquals(View.GONE, selectBar.visibility)
        assertEquals(View.VISIBLE, inbox.requireViewById<View>(R.id.cvSearch).visibility)
    }
}
