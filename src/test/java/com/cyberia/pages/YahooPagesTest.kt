/*
 * Runs the inbox screen's Yahoo folder pages, 19 to 26, under Robolectric against a GreenMail
 * mailbox that StandInServers fills from seed(). openInbox saves the Yahoo account values and
 * builds InboxActivity, keeping its controller; openPage then moves to a page and waits until its
 * load has ended. The tests read the rows, drive swipes, stars, the selection bar or hand-offs,
 * and check the server folders with subjectsIn, seen and flagged. Hand-offs pass through
 * MyApp.onBack and onBackList, which setup resets before each test, and waitFor keeps idling the
 * main looper while background work runs.
 */
package com.cyberia.pages

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.test.core.app.ApplicationProvider
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.standin.StandInServers
import com.cyberia.models.IdWithPosition
import com.cyberia.ui.activities.EmailActivity
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.utils.SharePref
import com.cyberia.yahoo.fragments.YahooFolderFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import jakarta.mail.Flags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The eight Yahoo folder pages of InboxActivity (19-26) against GreenMail. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class YahooPagesTest {
    /**
     * Typed as Application so that shadowOf returns the shadow used to grant permissions and to
     * reach popup windows.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Set by openInbox; handOff pauses and resumes this same activity, so handOff works only after
     * openInbox.
     */
    private lateinit var controller: ActivityController<InboxActivity>

    @Before
    fun startServers() {
        // storage allowed: the message screen's Dexter request would else wait on a screen no test answers
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // onBack is kept on MyApp and outlives a single test; resetting it stops a hand-off left
        // by an earlier test from being acted on when an inbox resumes.
        MyApp.onBack = 0
        // GreenMail's 2 s start-up limit is too short on a busy machine
        System.setProperty("greenmail.startup.timeout", "20000")
        StandInServers.start(seed())
    }

    @After
    fun stopServers() = StandInServers.stop()

    // ---- the pages list their folders, newest first ----

    @Test
    fun inboxPageListsTheInbox() =
        assertListed(19, "Rent reminder", "Concert tickets", "Photos from the trip", "Team lunch")

    @Test
    fun unreadPageListsInboxMailWithoutSeen() = assertListed(20, "Rent reminder", "Concert tickets")

    @Test
    fun flaggedPageListsInboxMailWithFlagged() = assertListed(21, "Rent reminder", "Photos from the trip")

    @Test
    fun draftsPageListsTheDraftFolder() = assertListed(22, "Gift ideas", "Plans for Sunday")

    @Test
    fun sentPageListsTheSentFolder() = assertListed(23, "Re: Concert tickets", "Re: Team lunch")

    @Test
    fun archivePageListsTheArchiveFolder() = assertListed(24, "Flight booking", "Old invoice")

    @Test
    fun trashPageListsTheTrashFolder() = assertListed(25, "Coupon", "Newsletter")

    /**
     * The spam page reads the Bulk folder.
     */
    @Test
    fun spamPageListsTheBulkFolder() = assertListed(26, "You won", "Lucky numbers")

    @Test
    fun anEmptyFolderShowsTheEmptyState() {
        // withDrafts = false leaves the Draft folder an empty array, so page 22 has nothing to
        // list.
        StandInServers.start(seed(withDrafts = false))
        val page = openPage(openInbox(), 22)
        assertEquals(View.GONE, page.binding.rvView.visibility)
        assertEquals(View.VISIBLE, page.binding.ivNoData.visibility)
    }

    // ---- changes reach GreenMail ----

    @Test
    fun swipingLeftArchivesAndRightDeletesOnTheServer() {
        val inbox = openInbox()
        val page = openPage(inbox, 19)
        // A left swipe on row 0, Rent reminder, moves it to Archive; subjectsIn returns server
        // order, oldest first, so the remaining INBOX is the rows reversed.
        swipe(inbox, page, 0, ItemTouchHelper.LEFT)
        waitFor { "Rent reminder" in subjectsIn("Archive") }
        waitFor { rows(inbox, page).size == 3 }
        assertEquals(listOf("Concert tickets", "Photos from the trip", "Team lunch"), rows(inbox, page))
        assertEquals(listOf("Team lunch", "Photos from the trip", "Concert tickets"), subjectsIn("INBOX"))

        // A right swipe on the new first row, Concert tickets, moves it to Trash.
        swipe(inbox, page, 0, ItemTouchHelper.RIGHT)
        waitFor { "Concert tickets" in subjectsIn("Trash") }
        waitFor { rows(inbox, page).size == 2 }
        assertEquals(listOf("Photos from the trip", "Team lunch"), rows(inbox, page))
        assertEquals(listOf("Team lunch", "Photos from the trip"), subjectsIn("INBOX"))
    }

    @Test
    fun aLeftSwipeOnTheFlaggedPageArchivesAndARightSwipeOnTheArchivePageTrashes() {
        val inbox = openInbox()
        val flagged = openPage(inbox, 21)
        // Row 1 of the flagged page is Photos from the trip, just below Rent reminder.
        swipe(inbox, flagged, 1, ItemTouchHelper.LEFT)
        waitFor { "Photos from the trip" in subjectsIn("Archive") }
        waitFor { rows(inbox, flagged).size == 1 }
        assertEquals(listOf("Rent reminder"), rows(inbox, flagged))

        val archive = openPage(inbox, 24)
        // The row is found by title in the page's list, so the swipe hits Old invoice whatever its
        // position.
        swipe(inbox, archive, archive.yahooInboxList.indexOfFirst { it.title == "Old invoice" }, ItemTouchHelper.RIGHT)
        waitFor { "Old invoice" in subjectsIn("Trash") }
        waitFor { "Old invoice" !in rows(inbox, archive) }
        // The message must have left Archive, not merely been copied into Trash.
        assertTrue("Old invoice" !in subjectsIn("Archive"))
    }

    @Test
    fun theStarButtonSetsAndClearsFlaggedOnTheServer() {
        val inbox = openInbox()
        val page = openPage(inbox, 19)
        // Row 1 is Concert tickets, seeded unflagged, so the first click should set FLAGGED and
        // the second should clear it.
        val concert = page.binding.rvView.getChildAt(1)
        concert.requireViewById<View>(R.id.btnStar).performClick()
        waitFor { flagged("Concert tickets") }
        assertTrue(flagged("Concert tickets"))
        // Lays out again so the row is rebound after the first change before its star is clicked a
        // second time.
        layout(inbox)
        page.binding.rvView.getChildAt(1).requireViewById<View>(R.id.btnStar).performClick()
        waitFor { !flagged("Concert tickets") }
        assertTrue(!flagged("Concert tickets"))
    }

    @Test
    fun theMailScreenHandOffsDeleteAndReportSpamOnTheServer() {
        val inbox = openInbox()
        val page = openPage(inbox, 19)
        // Type 33 is the spam hand-off, so Concert tickets in row 1 should move to Bulk.
        handOff(33, page.yahooInboxList[1].mId)
        waitFor { "Concert tickets" in subjectsIn("Bulk") }
        waitFor { rows(inbox, page).size == 3 }
        assertEquals(listOf("Rent reminder", "Photos from the trip", "Team lunch"), rows(inbox, page))
        assertTrue("Concert tickets" !in subjectsIn("INBOX"))

        // Type 31 is delete; Rent reminder is still row 0 after the spam move, so it should reach
        // Trash.
        handOff(31, page.yahooInboxList[0].mId)
        waitFor { "Rent reminder" in subjectsIn("Trash") }
        waitFor { rows(inbox, page).size == 2 }
        assertEquals(listOf("Photos from the trip", "Team lunch"), rows(inbox, page))
    }

    @Test
    fun theSelectionBarMarksUnreadAndTheSpamPagesMoreMenuTakesMailBackToTheInbox() {
        val inbox = openInbox()
        val page = openPage(inbox, 19)
        // Row 2 is Photos from the trip, which is seeded read, so marking it unread should clear
        // SEEN on the server.
        page.binding.rvView.getChildAt(2).performLongClick()
        inbox.requireViewById<View>(R.id.menuUnread).performClick()
        waitFor { !seen("Photos from the trip") }
        assertTrue(!seen("Photos from the trip"))

        val spam = openPage(inbox, 26)
        // Row 0 of the spam page is You won, the newer of its two messages.
        spam.binding.rvView.getChildAt(0).performLongClick()
        inbox.requireViewById<View>(R.id.menuMore).performClick()
        // The more button opens a popup window, and its spam entry on the spam page moves the
        // message back to INBOX.
        shadowOf(app).latestPopupWindow.contentView.requireViewById<View>(R.id.tvSpam).performClick()
        waitFor { "You won" in subjectsIn("INBOX") && rows(inbox, spam).size == 1 }
        assertEquals(listOf("Lucky numbers"), rows(inbox, spam))
        assertTrue("You won" !in subjectsIn("Bulk"))
    }

    @Test
    fun tappingAMailOpensItWithItsDate() {
        val inbox = openInbox()
        val page = openPage(inbox, 19)
        // Clicking the card of row 1, Concert tickets, starts EmailActivity, which is then built
        // from that intent so the test can check what it shows.
        page.binding.rvView.getChildAt(1).requireViewById<View>(R.id.cView).performClick()
        val opened = shadowOf(inbox).nextStartedActivity
        assertEquals(EmailActivity::class.java.name, opened.component!!.className)
        val mail = Robolectric.buildActivity(EmailActivity::class.java, opened).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Concert tickets", mail.requireViewById<TextView>(R.id.txtSubject).text.toString())
        // The date text comes from the seed's timestamp, shown as the day and a short month name.
        assertEquals("10 Dec", mail.requireViewById<TextView>(R.id.txtDate).text.toString())
    }

    @Test
    fun aSentMailWithoutADisplayNameOpensWithTheAddressAsTheName() {
        val inbox = openInbox()
        // Row 0 of the Sent page is Re: Concert tickets, whose sender is the account address with
        // no display name.
        openPage(inbox, 23).binding.rvView.getChildAt(0).requireViewById<View>(R.id.cView).performClick()
        val mail = Robolectric.buildActivity(EmailActivity::class.java, shadowOf(inbox).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = listOf(R.id.txtSubject, R.id.txtFromPreview, R.id.txtFrom, R.id.tvMailName, R.id.tvFrom)
            .map { mail.requireViewById<TextView>(it).text.toString() }
        // The preview shows a single letter, the first character of the address capitalised, and
        // the three name and sender fields show the address itself.
        assertEquals(listOf("Re: Concert tickets", "D", EMAIL, EMAIL, EMAIL), shown)
    }

    // ---- helpers ----

    /** What EmailActivity leaves when it closes after an action (31 delete, 33 spam); the page acts on resume. */
    private fun handOff(type: Int, mId: String) {
        // The page reads these MyApp values when it resumes; pausing and then resuming the kept
        // controller runs that path without building a new activity.
        MyApp.onBack = type
        MyApp.onBackList = arrayListOf(IdWithPosition(0, mId))
        controller.pause().resume()
    }


    /**
     * The list must be visible, the empty state hidden, and the rows must equal subjects in the
     * same order.
     */
    private fun assertListed(pageNo: Int, vararg subjects: String) {
        val inbox = openInbox()
        val page = openPage(inbox, pageNo)
        assertEquals(View.VISIBLE, page.binding.rvView.visibility)
        assertEquals(View.GONE, page.binding.ivNoData.visibility)
        assertEquals(subjects.toList(), rows(inbox, page))
    }

    /** Saves the account as AddAccountActivity does for a Yahoo login and opens the inbox screen. */
    private fun openInbox(): InboxActivity {
        // Platform, account name and the temporary Yahoo mail and password are all saved, and they
        // match the account that seed() puts on the server.
        SharePref.saveString(app, "PLATFORM", "Yahoo")
        SharePref.saveString(app, "accountName", EMAIL)
        SharePref.saveString(app, "TEMP_YAHOO_MAIL", EMAIL)
        SharePref.saveString(app, "TEMP_YAHOO_PASSWORD", PASSWORD)
        controller = Robolectric.buildActivity(InboxActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /** Moves to the page and waits until its load has ended (the loader row is gone). */
    private fun openPage(inbox: InboxActivity, pageNo: Int): YahooFolderFragment {
        inbox.showPage(pageNo)
        shadowOf(Looper.getMainLooper()).idle()
        // The page's fragment comes from the pager adapter by its page number; the wait below
        // reads its view, adapter and list.
        val page = inbox.pagerAdapter.createFragment(pageNo) as YahooFolderFragment
        // itemCount equals the list size only when no loader row is present, which marks the end
        // of the load.
        waitFor { page.view != null && page.adapter.itemCount == page.yahooInboxList.size }
        layout(inbox)
        return page
    }

    /**
     * Robolectric does not lay windows out on its own; a fixed 1080 x 1920 pass makes RecyclerView
     * create the rows that the helpers read and click.
     */
    private fun layout(inbox: InboxActivity) {
        val decor = inbox.window.decorView
        decor.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        decor.layout(0, 0, 1080, 1920)
    }

    /** The subjects the page's list shows, top to bottom. */
    private fun rows(inbox: InboxActivity, page: YahooFolderFragment): List<String> {
        layout(inbox)
        val list = page.binding.rvView
        // mapNotNull skips rows without a subject view, such as the loader row.
        return (0 until list.childCount).mapNotNull {
            list.getChildAt(it).findViewById<TextView>(R.id.tvSubTitle)?.text?.toString()
        }
    }

    /** A finished swipe of the row at position, as the page's ItemTouchHelper reports it. */
    private fun swipe(inbox: InboxActivity, page: YahooFolderFragment, position: Int, direction: Int) {
        layout(inbox)
        val list = page.binding.rvView
        // ItemTouchHelper attaches itself as an item decoration; single() fails if the list has
        // none or more than one.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }
            .filterIsInstance<ItemTouchHelper>().single()
        // The callback sits in a private field, so it is read by reflection.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Reports the finished swipe straight to the callback; the row's view holder must exist,
        // so position must be one of the laid-out rows.
        callback.onSwiped(list.findViewHolderForAdapterPosition(position)!!, direction)
    }

    /**
     * Subjects as the server holds them, in folder order, oldest first.
     */
    private fun subjectsIn(folder: String) = StandInServers.yahooMessages(EMAIL, folder).map { it.subject }

    /**
     * first throws NoSuchElementException when the subject is no longer in INBOX.
     */
    private fun seen(subject: String) = StandInServers.yahooMessages(EMAIL, "INBOX")
        .first { it.subject == subject }.flags.contains(Flags.Flag.SEEN)

    private fun flagged(subject: String) = StandInServers.yahooMessages(EMAIL, "INBOX")
        .first { it.subject == subject }.flags.contains(Flags.Flag.FLAGGED)

    /**
     * Gives up after 10 s without failing, leaving the next assertion to report the value it
     * found; the final idle runs work posted by the last check.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private companion object {
        /**
         * The account both seed() and openInbox use; the two must match for the login to succeed.
         */
        const val EMAIL = "dana.tester@yahoo.com"
        const val PASSWORD = "app-password-1"

        /**
         * Builds one message as JSON text; a fixed noon time is appended to the date, read
         * defaults to true and flagged to false.
         */
        fun mail(from: String, subject: String, date: String, read: Boolean = true, flagged: Boolean = false) =
            """{"from": "$from", "to": "$EMAIL", "subject": "$subject", "body": "Text of $subject.",
                "date": "${date}T12:00:00Z", "isRead": $read, "flagged": $flagged}"""

        /** Each folder's mail in arrival order (oldest first), as a real mailbox keeps it. */
        fun seed(withDrafts: Boolean = true): JsonObject = JsonParser.parseString(
            """{"yahoo": [{"email": "$EMAIL", "password": "$PASSWORD", "folders": {
              "INBOX": [
                ${mail("Hana Lee <hana@example.com>", "Team lunch", "2026-12-08")},
                ${mail("Gina Ross <gina@example.com>", "Photos from the trip", "2026-12-09", flagged = true)},
                ${mail("Finn Gray <finn@example.com>", "Concert tickets", "2026-12-10", read = false)},
                ${mail("Ivan Moss <ivan@example.com>", "Rent reminder", "2026-12-11", read = false, flagged = true)}
              ],
              "Draft": [${if (withDrafts) mail(EMAIL, "Plans for Sunday", "2026-12-05") + "," + mail(EMAIL, "Gift ideas", "2026-12-07") else ""}],
              "Sent": [
                ${mail(EMAIL, "Re: Team lunch", "2026-12-08")},
                ${mail(EMAIL, "Re: Concert tickets", "2026-12-10")}
              ],
              "Archive": [
                ${mail("Shop <orders@shop.example>", "Old invoice", "2026-11-20")},
                ${mail("Air <no-reply@air.example>", "Flight booking", "2026-11-25")}
              ],
              "Trash": [
                ${mail("News <news@example.com>", "Newsletter", "2026-12-01")},
                ${mail("Deals <deals@example.com>", "Coupon", "2026-12-02")}
              ],
              "Bulk": [
                ${mail("Lottery <lotto@spam.example>", "Lucky numbers", "2026-12-04", read = false)},
                ${mail("Prize <prize@spam.example>", "You won", "2026-12-06", read = false)}
              ]
            }}]}"""
        ).asJsonObject
    }
}
