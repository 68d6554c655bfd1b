/*
 * Drives the inbox screen's eight Outlook folder pages under Robolectric against the Graph server
 * run by StandInServers, and checks what each page lists and that swipes, stars, selection
 * actions, refreshes and paging reach the server. Each test starts the servers from seed(), signs
 * in through the add-account screen, opens InboxActivity and moves to a page with showPage. The
 * helpers then find that page's fragment by number, lay out the window and read the row subjects.
 * Requests finish on background threads, so waitFor keeps idling the main looper until a condition
 * holds, and the assertion after it reports any timeout.
 */
package com.cyberia.pages

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.msoft.adapter.OutlookMessageAdapter
import com.cyberia.msoft.fragments.ArchiveOutlookFragment
import com.cyberia.msoft.fragments.TrashOutlookFragment
import com.cyberia.msoft.models.Bodies
import com.cyberia.msoft.models.EmailMessage
import com.cyberia.msoft.models.Message
import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.msoft.viewmodel.MSViewModel
import com.cyberia.network.AppModule
import com.cyberia.standin.StandInServers
import com.cyberia.ui.activities.AddAccountActivity
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.uncaughtDuring
import com.cyberia.utils.SharePref
import com.cyberia.utils.VIEW_TYPE_ITEM
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The eight Outlook folder pages of the inbox screen (pages 11-18) against the Graph stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class OutlookPagesTest {
    /**
     * A getter, so every read gives the application context of the test that is running.
     */
    private val app: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Every message seed() adds is sent to this account, and the server lookups (find, folderOf,
     * flagStatus) are keyed by it.
     */
    private val carl = "carl.tester@outlook.com"

    /**
     * Runs before each test with the default seed; a test that needs other data calls
     * StandInServers.start again with its own.
     */
    @Before
    fun startServers() = StandInServers.start(seed())

    @After
    fun stopServers() = StandInServers.stop()

    /**
     * The default data, plus one message in each folder it leaves empty and [more] unread Inbox
     * messages (flagged too, and as many in every other folder, when [inEveryFolder]).
     */
    private fun seed(more: Int = 0, inEveryFolder: Boolean = false): JsonObject {
        val data = StandInServers.defaultData()
        // The first entry of the outlook array is the account being extended; its folders object
        // maps each folder name to an array of messages.
        val folders = data.getAsJsonArray("outlook")[0].asJsonObject.getAsJsonObject("folders")
        // Builds one message with a fixed sender, this account as its only recipient and a body
        // made from the subject, so "Old receipt" gets the body "Text of Old receipt.".
        fun message(id: String, subject: String, date: String) = JsonObject().apply {
            addProperty("id", id); addProperty("from", "Fay Ng <fay@example.com>"); add("to", JsonArray().apply { add(carl) })
            addProperty("subject", subject); addProperty("body", "Text of $subject."); addProperty("date", date)
        }
        // add replaces whatever these three folders held, so each has exactly one message, and
        // pages 14, 16 and 17 expect those subjects as their only rows.
        folders.add("Drafts", JsonArray().apply { add(message("draft-1", "Draft to Fay", "2026-12-06T10:00:00Z")) })
        folders.add("Archive", JsonArray().apply { add(message("archived-1", "Old receipt", "2026-12-05T10:00:00Z")) })
        folders.add("Deleted Items", JsonArray().apply { add(message("deleted-1", "Newsletter 12", "2026-12-04T10:00:00Z")) })
        // With more = 24 the Inbox ends up with its 2 default messages plus 24 bulk ones, 26 in
        // all, which is the total the paging test expects for page 11.
        for (i in 1..more) {
            // The day 30 - i is padded to two digits (i = 24 gives 06), so more must stay below 30
            // for a valid timestamp; each higher i is one day older, which makes bulk 1 the newest
            // bulk message.
            folders.getAsJsonArray("Inbox").add(message("bulk-$i", "Bulk $i", "2026-11-%02dT10:00:00Z".format(30 - i))
                .apply { addProperty("flagged", inEveryFolder) })
            // Every other folder gets the same number, so its one default message plus 24 gives
            // the 25 the paging test expects for pages 14 to 18.
            if (inEveryFolder) for (folder in listOf("Drafts", "Sent Items", "Archive", "Deleted Items", "Junk Email")) {
                // Spaces are removed from the id, so "Deleted Items" with i = 3 gives the id
                // "DeletedItems-3" and the subject "Deleted Items 3".
                folders.getAsJsonArray(folder).add(message("$folder-$i".replace(" ", ""), "$folder $i", "2026-11-%02dT10:00:00Z".format(30 - i)))
            }
        }
        return data
    }

    /** Runs the main looper while background work goes on, until [done] or 10 s. */
    private fun waitFor(done: () -> Boolean) {
        // Ten-second limit; on timeout the loop stops without failing, and the caller's next
        // assertion reports the value it actually found.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // The sleep lets background threads finish their requests; idle then runs the
            // callbacks they posted to the main looper.
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // One last idle after the condition holds, so work posted by the final check also runs
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Signs Carl in from the add-account screen as a user does; that saves PLATFORM, accountName and the token. */
    private fun signIn() {
        // setup() takes the activity through create, start and resume, so its account list can be
        // laid out and clicked.
        val screen = Robolectric.buildActivity(AddAccountActivity::class.java).setup().get()
        layOut(screen.window.decorView)
        // Clicks the card view of the third row of the account list.
        screen.requireViewById<RecyclerView>(R.id.rvView).getChildAt(2).requireViewById<View>(R.id.cvView).performClick()
        // Sign-in ends on a background thread; the next started activity appears only once it has
        // finished.
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        // nextStartedActivity consumes the recorded intent; only its target is checked, and
        // InboxActivity is not launched from here.
        assertEquals(InboxActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    private fun layOut(decor: View) {
        // Robolectric does not lay windows out on its own; measuring and laying out at 1080 x 1920
        // makes RecyclerView create the child rows the helpers read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    private fun openInbox(): InboxActivity {
        signIn()
        // Both values are written again after sign-in so that InboxActivity, built next, reads the
        // Outlook platform and this account when it starts.
        SharePref.saveString(app, "PLATFORM", "Outlook")
        SharePref.saveString(app, "accountName", carl)
        val inbox = Robolectric.buildActivity(InboxActivity::class.java).setup().get()
        // Runs what setup posted before the test moves to another page.
        shadowOf(Looper.getMainLooper()).idle()
        return inbox
    }

    /**
     * Pages 11 to 18 map to list indexes 0 to 7, so page 11 is the inbox fragment and page 18 the
     * spam one; any other number throws IndexOutOfBoundsException.
     */
    private fun fragment(inbox: InboxActivity, page: Int): Fragment = with(inbox.pagerAdapter) {
        listOf(outlookInboxFragment, outlookUnreadFragment, outlookFlaggedFragment, outlookDraftsFragment,
            outlookSentFragment, outlookArchiveFragment, outlookTrashFragment, outlookSpamFragment)[page - 11]
    }

    /**
     * requireView throws while the fragment has no view yet, which is why the waits that call this
     * wrap it in runCatching.
     */
    private fun list(inbox: InboxActivity, page: Int): RecyclerView =
        fragment(inbox, page).requireView().requireViewById(R.id.rvView)

    /** The subjects of the rows on screen. */
    private fun subjects(inbox: InboxActivity, page: Int): List<String> {
        // Laying out first makes the list show the adapter's current data; mapNotNull skips rows
        // that have no subject view, such as the loader row.
        layOut(inbox.window.decorView)
        val rv = list(inbox, page)
        return (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tvSubTitle)?.text?.toString() }
    }

    /** Opens [page] and waits until its list shows [expected]. */
    private fun openPage(page: Int, expected: List<String>): InboxActivity {
        val inbox = openInbox()
        inbox.showPage(page)
        shadowOf(Looper.getMainLooper()).idle()
        // runCatching turns an exception thrown before the page's view exists into false, so the
        // wait keeps going instead of failing early.
        waitFor { runCatching { subjects(inbox, page) == expected }.getOrDefault(false) }
        assertEquals(expected, subjects(inbox, page))
        return inbox
    }

    @Test fun theInboxPageListsTheInbox() { openPage(11, listOf("Team meeting", "Invoice 2041")) }

    /**
     * Team meeting is the only unread message in the default Inbox, so it is the single row.
     */
    @Test fun theUnreadPageListsTheUnreadInboxMail() { openPage(12, listOf("Team meeting")) }

    /**
     * Invoice 2041 is the only flagged message, so it is the single row.
     */
    @Test fun theFlaggedPageListsTheFlaggedMail() { openPage(13, listOf("Invoice 2041")) }

    @Test fun theDraftsPageListsTheDrafts() { openPage(14, listOf("Draft to Fay")) }

    @Test fun theSentPageListsSentItems() { openPage(15, listOf("Re: agenda")) }

    @Test fun theArchivePageListsTheArchive() { openPage(16, listOf("Old receipt")) }

    @Test fun theTrashPageListsDeletedItems() { openPage(17, listOf("Newsletter 12")) }

    @Test fun theSpamPageListsJunkEmail() { openPage(18, listOf("Cheap watches")) }

    /**
     * The pages the paging and swipe loops visit, one for each Outlook folder.
     */
    private val pages = 11..18

    /** The number of messages the page's list holds (its rows without the loader row). */
    private fun loadedCount(inbox: InboxActivity, page: Int): Int {
        // Only rows of type VIEW_TYPE_ITEM are counted, which leaves out the loader row added
        // while a load runs, so the count equals the messages received.
        val adapter = list(inbox, page).adapter as OutlookMessageAdapter
        return (0 until adapter.itemCount).count { adapter.getItemViewType(it) == VIEW_TYPE_ITEM }
    }

    @Test
    fun everyPageLoadsTenAtATimeAndTheNextPageOnScrollingAlsoWhenShownAgain() {
        // Starts the servers again with 24 more messages in every folder, enough for three loads
        // of ten on each page.
        StandInServers.start(seed(more = 24, inEveryFolder = true))
        val inbox = openInbox()
        // Page 11 holds 26 messages; getValue returns 25 for every other page through withDefault,
        // since every other folder holds 25 and the unread and flagged filters each match 25 Inbox
        // messages.
        val totals = mapOf(11 to 26).withDefault { 25 }
        for (page in pages) {
            inbox.showPage(page)
            waitFor { runCatching { loadedCount(inbox, page) >= 10 }.getOrDefault(false) }
            // The extra 300 ms gives a second, unwanted load time to arrive, so the check for
            // exactly 10 would catch it.
            Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
            assertEquals("page $page, first load", 10, loadedCount(inbox, page))
            // shown again, the page fetches its second ten itself; scrolling then brings the rest
            for (other in listOf(0, 26, 5, page)) { inbox.showPage(other); layOut(inbox.window.decorView); idle(100) }
            waitFor { loadedCount(inbox, page) >= 20 }
            idle(300)
            // Scrolling far past the end lets the list request the rest: 6 more on page 11 and 5
            // on the others.
            list(inbox, page).scrollBy(0, 10_000)
            waitFor { loadedCount(inbox, page) >= totals.getValue(page) }
            // The pause after the wait lets any further load arrive, so the equality check catches
            // a page that keeps loading past the size of its folder.
            Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle()
            assertEquals("page $page, after scrolling", totals.getValue(page), loadedCount(inbox, page))
        }
    }

    private fun swipeCallback(rv: RecyclerView): ItemTouchHelper.Callback {
        // ItemTouchHelper attaches itself as an item decoration, which is how it is found here;
        // single() fails if the list has none or more than one.
        val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The callback is kept in a private field and read by reflection, so the test can call
        // getMovementFlags and onSwiped directly.
        val field = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
        return field.get(helper) as ItemTouchHelper.Callback
    }

    @Test
    fun onEveryPageARightSwipeDeletesOnTheServerAndTheLoaderRowCannotBeSwiped() {
        // Adds one unread, unflagged Inbox message, Bulk 1.
        StandInServers.start(seed(more = 1))
        val inbox = openInbox()
        // Pages are visited in order and each deletes its first row, so Team meeting is already
        // gone by page 12, which makes Bulk 1 its first row; page 13 still finds Invoice 2041
        // because no earlier page deleted it.
        val first = mapOf(11 to "Team meeting", 12 to "Bulk 1", 13 to "Invoice 2041", 14 to "Draft to Fay",
            15 to "Re: agenda", 16 to "Old receipt", 17 to "Newsletter 12", 18 to "Cheap watches")
        val swipeableLoaders = mutableListOf<Int>()
        for (page in pages) {
            inbox.showPage(page)
            waitFor { runCatching { subjects(inbox, page).firstOrNull() == first.getValue(page) }.getOrDefault(false) }
            assertEquals("page $page", first.getValue(page), subjects(inbox, page).firstOrNull())
            // single() makes sure the subject names exactly one message on the server, and that id
            // is the one whose folder is checked after the swipe.
            val id = StandInServers.graph.find(carl, first.getValue(page)).single()
            val rv = list(inbox, page)
            val callback = swipeCallback(rv)
            val adapter = rv.adapter as OutlookMessageAdapter
            // Turning loading on adds the loader row at the last position; after layout its view
            // holder exists, and its movement flags show whether it could be swiped.
            adapter.setLoading(true)
            layOut(inbox.window.decorView)
            val flags = callback.getMovementFlags(rv, rv.findViewHolderForAdapterPosition(adapter.itemCount - 1)!!)
            // Pages are collected instead of failing at once, so the final assertion lists every
            // page whose loader row can be swiped.
            if (flags != 0) swipeableLoaders += page
            adapter.setLoading(false)
            layOut(inbox.window.decorView)
            // The right swipe of the first row goes straight to the callback; folderOf returning
            // null means the message is no longer in any folder.
            callback.onSwiped(rv.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.RIGHT)
            waitFor { StandInServers.graph.folderOf(carl, id) == null && first.getValue(page) !in subjects(inbox, page) }
            assertNull("page $page", StandInServers.graph.folderOf(carl, id))
            assertEquals("page $page", false, first.getValue(page) in subjects(inbox, page))
        }
        assertEquals("pages whose loader row can be swiped", emptyList<Int>(), swipeableLoaders)
    }

    @Test
    fun theRowStarFlagsAndUnflagsOnTheServer() {
        val inbox = openPage(11, listOf("Team meeting", "Invoice 2041"))
        val meeting = StandInServers.graph.find(carl, "Team meeting").single()
        val invoice = StandInServers.graph.find(carl, "Invoice 2041").single()
        val rv = list(inbox, 11)
        // The first row starts unflagged and the second flagged, so one click on each star should
        // turn them flagged and notFlagged.
        rv.getChildAt(0).requireViewById<View>(R.id.btnStar).performClick()
        waitFor { StandInServers.graph.flagStatus(carl, meeting) == "flagged" }
        assertEquals("flagged", StandInServers.graph.flagStatus(carl, meeting))
        // Laying out again rebinds the rows after the first change, before the second star is
        // clicked.
        layOut(inbox.window.decorView)
        rv.getChildAt(1).requireViewById<View>(R.id.btnStar).performClick()
        waitFor { StandInServers.graph.flagStatus(carl, invoice) == "notFlagged" }
        assertEquals("notFlagged", StandInServers.graph.flagStatus(carl, invoice))
    }

    @Test
    fun theSelectionBarArchivesOnTheServer() {
        val inbox = openPage(11, listOf("Team meeting", "Invoice 2041"))
        val meeting = StandInServers.graph.find(carl, "Team meeting").single()
        // A long click starts a selection holding the first row, which the activity's archive
        // button then moves.
        list(inbox, 11).getChildAt(0).performLongClick()
        inbox.requireViewById<View>(R.id.menuArchive).performClick()
        waitFor { StandInServers.graph.folderOf(carl, meeting) == "Archive" && "Team meeting" !in subjects(inbox, 11) }
        assertEquals("Archive", StandInServers.graph.folderOf(carl, meeting))
        assertEquals(listOf("Invoice 2041"), subjects(inbox, 11))
    }

    /** With the Graph server unreachable, each request of the Outlook view model fails quietly instead of closing the app. */
    @Test
    fun aGraphRequestWithoutAConnectionDoesNotCloseTheApp() {
        // Stops the servers started by @Before, so every request made below fails to connect.
        StandInServers.stop()
        val uncaught = uncaughtDuring {
            // The view model is built from the AppModule factories rather than taken from an
            // activity, so only its own request handling runs.
            with(MSViewModel(AppModule.provideMSGraphRepository(AppModule.provideMSGraphApiService(AppModule.providesRetrofit())))) {
                getQueryList("token", "isRead eq false", 10, 0)
                getFlaggedList("token", "flag/flagStatus eq 'flagged'", 10, 0)
                getSearchList("token", "lunch", 10, "")
                deleteMessage("token", "m1")
                archiveMessage("token", "m1", MoveToArchiveRequest("archive"))
                sendOutlookMail("token", EmailMessage(Message("Hi", Bodies("text", "Hi"), listOf(), listOf(), listOf()), "true"))
            }
        }
        // The assertion expects uncaughtDuring to return an empty list for the block.
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    /**
     * Sleeps, then runs the main looper once; used where there is no condition to wait for.
     */
    private fun idle(ms: Long = 500) { Thread.sleep(ms); shadowOf(Looper.getMainLooper()).idle() }

    /** Pulls [page]'s list down as a user does and waits until the refresh ends. */
    private fun pull(inbox: InboxActivity, page: Int) {
        val layout = fragment(inbox, page).requireView().requireViewById<SwipeRefreshLayout>(R.id.refreshMessages)
        // The refresh listener is held in a private field of SwipeRefreshLayout; it is read by
        // reflection and called directly, as a finished pull would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The wait ends once the page clears isRefreshing at the end of its reload.
        waitFor { !layout.isRefreshing }
    }

    /**
     * The sender defaults to a plain string, and a test can pass a JSON object instead; the
     * message goes straight into the named folder and, unlike seed(), gets no id here.
     */
    private fun addMail(folder: String, subject: String, date: String, from: JsonElement = JsonPrimitive("Fay Ng <fay@example.com>")) =
        StandInServers.graph.addMessage(carl, folder, JsonObject().apply {
            add("from", from); add("to", JsonArray().apply { add(carl) })
            addProperty("subject", subject); addProperty("body", "Text of $subject."); addProperty("date", date)
        })

    @Test
    fun aPageFirstLoadedEmptyShowsWhatARefreshBringsNewestFirst() {
        // Default data with Sent Items replaced by an empty array; seed() is not used, so Drafts,
        // Archive and Deleted Items keep whatever the default data gives them.
        StandInServers.start(StandInServers.defaultData().apply {
            getAsJsonArray("outlook")[0].asJsonObject.getAsJsonObject("folders").add("Sent Items", JsonArray())
        })
        val inbox = openInbox()
        for ((page, folder) in mapOf(14 to "Drafts", 15 to "Sent Items", 16 to "Archive", 17 to "Deleted Items")) {
            inbox.showPage(page)
            // The no-data image is shown once the first load has come back empty, so mail added
            // after that can only appear through a refresh.
            waitFor { runCatching { fragment(inbox, page).requireView().requireViewById<View>(R.id.ivNoData).isShown }.getOrDefault(false) }
            // New 2 has the later timestamp, so with newest first it must lead the list.
            addMail(folder, "New 1", "2026-12-20T10:00:00Z"); addMail(folder, "New 2", "2026-12-21T10:00:00Z")
            pull(inbox, page)
            assertEquals("page $page", listOf("New 2", "New 1"), subjects(inbox, page))
            // The list itself must be visible again, not still hidden behind the empty state.
            assertEquals("page $page", true, list(inbox, page).isShown)
        }
    }

    @Test
    fun aPageShownAgainAfterARefreshListsItsMailWithOneSwipeHelperAndScrollListener() {
        val inbox = openInbox()
        // The private list of scroll listeners on RecyclerView, read by reflection to count how
        // many the page has added.
        val scrollListeners = RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }
        for ((page, first) in mapOf(14 to "Draft to Fay", 15 to "Re: agenda", 17 to "Newsletter 12")) {
            inbox.showPage(page)
            waitFor { runCatching { subjects(inbox, page) == listOf(first) }.getOrDefault(false) }
            pull(inbox, page)
            // Moving to pages 0, 26 and 5 and then back makes the page show its view again after
            // the refresh.
            for (other in listOf(0, 26, 5, page)) { inbox.showPage(other); idle(100) }
            waitFor { runCatching { subjects(inbox, page) == listOf(first) }.getOrDefault(false) }
            assertEquals("page $page", listOf(first), subjects(inbox, page))
            // Called only for its single() check, which fails if showing the page again attached a
            // second ItemTouchHelper.
            swipeCallback(list(inbox, page))
            assertEquals("page $page", 1, (scrollListeners.get(list(inbox, page)) as List<*>).size)
        }
    }

    @Test
    fun theArchivePageDeletesMovesToSpamAndArchivesOneMessageAfterAnother() {
        // Four more messages per folder give Archive five rows: Old receipt, the newest, then
        // Archive 1 to 4.
        StandInServers.start(seed(more = 4, inEveryFolder = true))
        val inbox = openPage(16, listOf("Old receipt", "Archive 1", "Archive 2", "Archive 3", "Archive 4"))
        val archive = fragment(inbox, 16) as ArchiveOutlookFragment
        // The ids of the first four rows are looked up before any action, because each row leaves
        // the list once it has been acted on.
        val ids = listOf("Old receipt", "Archive 1", "Archive 2", "Archive 3").map { StandInServers.graph.find(carl, it).single() }
        // The fragment's methods are called directly and in row order: delete, delete, spam,
        // archive; after action i the list should hold 4 - i rows, so 4 after the first and 1
        // after the fourth.
        for ((i, act) in listOf<(String) -> Unit>(archive::deleteOutlookMessage, archive::deleteOutlookMessage,
                archive::spamOutlookMessage, archive::archiveOutlookMessage).withIndex()) {
            act(ids[i])
            waitFor { subjects(inbox, 16).size == 4 - i }
            idle()
        }
        // Deleted messages leave every folder (null), the spam one lands in Junk Email, and
        // archiving on the archive page keeps the message in Archive while it drops out of the
        // list.
        assertEquals(listOf(null, null, "Junk Email", "Archive"), ids.map { StandInServers.graph.folderOf(carl, it) })
        assertEquals(listOf("Archive 4"), subjects(inbox, 16))
    }

    @Test
    fun theUnreadPageWithNoSignedInAccountDoesNotCloseTheApp() {
        // Only the platform is saved; no sign-in runs and no accountName is written, so the unread
        // page has no account to load.
        SharePref.saveString(app, "PLATFORM", "Outlook")
        val inbox = Robolectric.buildActivity(InboxActivity::class.java).setup().get()
        inbox.showPage(12)
        idle(1000)
        assertEquals(emptyList<String>(), subjects(inbox, 12))
    }

    @Test
    fun theTrashPageActingOnAMessageNoLongerListedDoesNotCloseTheApp() {
        val inbox = openPage(17, listOf("Newsletter 12"))
        val trash = fragment(inbox, 17) as TrashOutlookFragment
        // The id "gone" matches no listed message; all three actions must leave both the list and
        // the activity as they were.
        trash.deleteOutlookMessage("gone"); trash.archiveOutlookMessage("gone"); trash.spamOutlookMessage("gone")
        idle(1000)
        assertEquals(listOf("Newsletter 12"), subjects(inbox, 17))
    }

    @Test
    fun theListShowsASenderWithoutANameAndItsFilterNarrowsTheRows() {
        // The sender is an object whose emailAddress has an empty name; this message is newer than
        // the defaults, so it heads the list.
        addMail("Inbox", "No name", "2026-12-30T10:00:00Z", JsonObject().apply {
            add("emailAddress", JsonObject().apply { addProperty("name", ""); addProperty("address", "x@example.com") })
        })
        val inbox = openPage(11, listOf("No name", "Team meeting", "Invoice 2041"))
        val adapter = list(inbox, 11).adapter as OutlookMessageAdapter
        // A lower-case query still leaves "Invoice 2041", so the filter matches regardless of
        // case; the filtered rows arrive later, hence the wait.
        adapter.getFilter().filter("invoice")
        waitFor { subjects(inbox, 11) == listOf("Invoice 2041") }
        assertEquals(listOf("Invoice 2041"), subjects(inbox, 11))
        // An empty query brings back all three rows in their original order.
        adapter.getFilter().filter("")
        waitFor { subjects(inbox, 11).size == 3 }
        assertEquals(listOf("No name", "Team meeting", "Invoice 2041"), subjects(inbox, 11))
    }
}
