package com.cyberia.pages

import android.Manifest
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.adapters.MessageAdapter
import com.cyberia.models.IdWithPosition
import com.cyberia.standin.StandInServers
import com.cyberia.ui.activities.EmailActivity
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.ui.fragments.SentFragment
import com.cyberia.ui.fragments.AllMailFragment
import com.cyberia.ui.fragments.AttachmentFragment
import com.cyberia.ui.fragments.DraftsFragment
import com.cyberia.ui.fragments.FlaggedFragment
import com.cyberia.ui.fragments.InboxFragment
import com.cyberia.uncaughtDuring
import com.cyberia.utils.REQUEST_AUTHORIZATION
import com.cyberia.utils.SharePref
import com.cyberia.utils.VIEW_TYPE_ITEM
import com.google.gson.JsonArray
import com.google.gson.JsonObject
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Each Gmail folder page of the inbox screen lists its folder's mail from the Gmail stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class GmailPagesTest {
    /**
     * A getter, so each use reads the application Robolectric built for the running test.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * The mailbox that id() and labels() search and that the saved accountName names.
     */
    private val me = "ann.tester@gmail.com"

    @Before
    fun setUp() {
        // storage allowed: the message screen's Dexter request would else wait on a screen no test answers
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The servers must be up first; startServers retries while their ports are taken.
        startServers()
        StandInServers.addGoogleAccounts(app)
        // Saved before open() builds any activity, so the screen finds them when it starts.
        SharePref.saveString(app, "PLATFORM", "Google")
        SharePref.saveString(app, "accountName", me)
        // Gives the active network the internet capability, so connectivity checks in the app see
        // a working connection.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // a fresh process: the page caches are empty
        listOf(MyApp.inboxList, MyApp.unreadList, MyApp.attachmentList, MyApp.flaggedList, MyApp.draftsList,
            MyApp.sentList, MyApp.allMailList, MyApp.trashList, MyApp.spamList, MyApp.starredList).forEach { it.clear() }
    }

    /** The pages' fetches end in the test that started them, so that none fills the next test's caches. */
    @After
    fun tearDown() {
        // Polls each page fragment's isFetching field, looked up by name on the fragment's own
        // class only; a page without that field counts as idle. This is skipped when the test
        // never called open(), since controller is lateinit.
        if (this::controller.isInitialized) waitFor {
            inbox.supportFragmentManager.fragments.none { page ->
                page.javaClass.declaredFields.firstOrNull { it.name == "isFetching" }?.apply { isAccessible = true }?.getBoolean(page) == true
            }
        }
        // Stopped only after the fetches end, which also frees the ports for the next test's
        // startServers.
        StandInServers.stop()
    }

    /** Starts the stand-ins, waiting (up to 2 min) while another run on this machine holds their ports. */
    private fun startServers(data: JsonObject = StandInServers.defaultData()) {
        // A deadline two minutes ahead. A BindException before it sleeps 500 ms and retries; one
        // after it is rethrown.
        val end = System.currentTimeMillis() + 120_000
        while (true) {
            try {
                // Returns on the first start that binds. Any exception other than BindException
                // escapes at once.
                return StandInServers.start(data)
            } catch (e: java.net.BindException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(500)
            }
        }
    }

    /**
     * Set by open(). tearDown tests isInitialized because a test may never open the screen.
     */
    private lateinit var controller: ActivityController<InboxActivity>
    /**
     * Throws if read before open() has run.
     */
    private val inbox: InboxActivity get() = controller.get()

    /** Opens the inbox screen, moves to [page] and returns the page's list. */
    private fun open(page: Int): RecyclerView {
        // setup() carries the activity through create, start, resume and visible before any page
        // switch.
        controller = Robolectric.buildActivity(InboxActivity::class.java).setup()
        idle()
        inbox.showPage(page)
        idle()
        // requireView throws for a fragment with no view, so this relies on createFragment handing
        // back the page the pager already shows.
        return inbox.pagerAdapter.createFragment(page).requireView().requireViewById(R.id.rvView)
    }

    private fun idle() {
        // Runs the queued main-thread work, then measures and lays out the whole window at a fixed
        // 1080x1920 px. The RecyclerView needs that layout to attach the rows that
        // childCount-based helpers read.
        shadowOf(Looper.getMainLooper()).idle()
        val decor = inbox.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    /** Lets background work run (up to 10 s) until [done]. */
    private fun waitFor(done: () -> Boolean) {
        // Polls every 50 ms for at most 10 s. It returns quietly on timeout, so callers follow
        // with an assertion that reports the actual state.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idle()
        }
        // A last pass, so the views show the final state even when done() was true on entry.
        idle()
    }

    /**
     * Reads only the attached child views, not the adapter, so it lists what is laid out on
     * screen. Children without a tvSubTitle view are skipped.
     */
    private fun subjects(list: RecyclerView): List<String> = (0 until list.childCount)
        .mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tvSubTitle)?.text?.toString() }

    /**
     * Throws NoSuchElementException when no laid-out row has that subject. With duplicate subjects
     * it takes the first.
     */
    private fun row(list: RecyclerView, subject: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvSubTitle)?.text?.toString() == subject }

    /**
     * Waits for the exact subjects in order, then asserts, so a timeout reports the rows actually
     * listed.
     */
    private fun assertLists(page: Int, vararg expected: String): RecyclerView {
        val list = open(page)
        waitFor { subjects(list) == expected.toList() }
        assertEquals(expected.toList(), subjects(list))
        return list
    }

    /**
     * single() throws unless exactly one message in the mailbox has that subject, so every subject
     * a test looks up must be unique.
     */
    private fun id(subject: String) = StandInServers.gmail.find(me, subject).single()

    /**
     * The !! fails the test if the server holds no labels for that id.
     */
    private fun labels(subject: String) = StandInServers.gmail.labelsOf(me, id(subject))!!

    // ---- each page lists its folder

    @Test
    fun inboxPageListsTheInbox() { assertLists(0, "Lunch on Friday", "Quarterly report") }

    /**
     * Of the two default inbox mails, only this one is unread.
     */
    @Test
    fun unreadPageListsUnreadMail() { assertLists(2, "Lunch on Friday") }

    /**
     * The only default mail with an attachment. scrolledToAll counts on this when it expects 13
     * rows from 12 added.
     */
    @Test
    fun attachmentPageListsMailWithAttachments() { assertLists(3, "Quarterly report") }

    /**
     * The only default mail labelled IMPORTANT, which is also why the important page needs one
     * added mail to reach two rows.
     */
    @Test
    fun importantPageListsImportantMail() { assertLists(4, "Lunch on Friday") }

    @Test
    fun draftsPageListsDrafts() { assertLists(5, "Draft: budget") }

    @Test
    fun sentPageListsSentMail() { assertLists(6, "Holiday plans") }

    @Test
    fun allMailPageListsAllButSpamAndTrash() {
        // Inbox, sent and draft mail all appear. The trash and spam mails do not.
        assertLists(7, "Lunch on Friday", "Quarterly report", "Holiday plans", "Draft: budget")
    }

    @Test
    fun allMailPageListsAMailWithoutLabelsAsUnstarred() {
        // An empty label array puts this mail in no folder, so only All mail can list it.
        StandInServers.gmail.addMessage(me, JsonObject().apply {
            addProperty("from", "Dan Reed <dan@example.com>"); addProperty("subject", "Garden tools")
            addProperty("date", "2026-12-08T20:00:00Z"); add("labels", JsonArray())
        })
        // Its date decides where it sits between the default mails in this order.
        val list = assertLists(7, "Lunch on Friday", "Quarterly report", "Garden tools", "Holiday plans", "Draft: budget")
        // With no STARRED label the star must be the outline drawable. createdFromResId tells
        // which resource Robolectric built the drawable from.
        val star = row(list, "Garden tools").requireViewById<ImageView>(R.id.btnStar).drawable
        assertEquals(R.drawable.ic_star_outline, shadowOf(star).createdFromResId)
    }

    @Test
    fun trashPageListsTrash() { assertLists(8, "Last week's newsletter") }

    @Test
    fun spamPageListsSpam() { assertLists(9, "You have won") }

    @Test
    fun starredPageListsStarredMail() { assertLists(10, "Quarterly report") }

    // ---- swipes, the star button, the search field and the selection bar

    private fun swipe(list: RecyclerView, subject: String, direction: Int) {
        // ItemTouchHelper is itself an item decoration, and attachToRecyclerView registers it
        // there, so the list's decorations are searched for it.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().first()
        // The callback sits in the private field mCallback. Reading it lets the test call onSwiped
        // without a drag gesture.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Calls onSwiped the way a finished swipe would, with the view holder of the row that
        // shows this subject.
        callback.onSwiped(list.getChildViewHolder(row(list, subject)), direction)
    }

    @Test
    fun swipingRightTrashesAndLeftArchivesOnTheServer() {
        val list = assertLists(0, "Lunch on Friday", "Quarterly report")
        // On the inbox page RIGHT trashes: TRASH is added and INBOX is removed.
        swipe(list, "Lunch on Friday", ItemTouchHelper.RIGHT)
        // Waits on the server's labels first, then checks that the row has left the list too.
        waitFor { "TRASH" in labels("Lunch on Friday") }
        assertEquals(listOf("Quarterly report"), subjects(list))
        assertTrue("TRASH" in labels("Lunch on Friday"))
        assertFalse("INBOX" in labels("Lunch on Friday"))
        swipe(list, "Quarterly report", ItemTouchHelper.LEFT)
        waitFor { "INBOX" !in labels("Quarterly report") }
        assertEquals(emptyList<String>(), subjects(list))
        // Archiving only drops INBOX. The STARRED label stays.
        assertEquals(setOf("STARRED"), labels("Quarterly report"))
    }

    @Test
    fun swipesOnTheStarredPageReachTheServer() {
        val list = assertLists(10, "Quarterly report")
        // On the starred page a LEFT swipe still archives: INBOX goes, the star stays, and the row
        // leaves this list.
        swipe(list, "Quarterly report", ItemTouchHelper.LEFT)
        waitFor { "INBOX" !in labels("Quarterly report") }
        assertEquals(setOf("STARRED"), labels("Quarterly report"))
        assertEquals(emptyList<String>(), subjects(list))
    }

    @Test
    fun theStarButtonStarsAndUnstarsOnTheServer() {
        val list = assertLists(0, "Lunch on Friday", "Quarterly report")
        // A click on the unstarred default mail adds STARRED on the server.
        row(list, "Lunch on Friday").requireViewById<View>(R.id.btnStar).performClick()
        waitFor { "STARRED" in labels("Lunch on Friday") }
        assertTrue("STARRED" in labels("Lunch on Friday"))
        // The same button on the starred default mail removes STARRED.
        row(list, "Quarterly report").requireViewById<View>(R.id.btnStar).performClick()
        waitFor { "STARRED" !in labels("Quarterly report") }
        assertFalse("STARRED" in labels("Quarterly report"))
    }

    @Test
    fun theStarButtonOnTheStarredPageUnstars() {
        val list = assertLists(10, "Quarterly report")
        row(list, "Quarterly report").requireViewById<View>(R.id.btnStar).performClick()
        waitFor { "STARRED" !in labels("Quarterly report") }
        assertFalse("STARRED" in labels("Quarterly report"))
    }

    @Test
    fun theSearchFieldNarrowsTheRowsAndClearingItShowsThemAll() {
        val list = assertLists(0, "Lunch on Friday", "Quarterly report")
        // Typing in the search field filters the page's rows. This text matches only the report,
        // so one row should remain.
        inbox.binding.edtMail.setText("Carla")
        waitFor { subjects(list) == listOf("Quarterly report") }
        assertEquals(listOf("Quarterly report"), subjects(list))
        // An empty field should restore both rows in their original order.
        inbox.binding.edtMail.setText("")
        waitFor { subjects(list).size == 2 }
        assertEquals(listOf("Lunch on Friday", "Quarterly report"), subjects(list))
    }

    @Test
    fun aSwipeWhileTheFieldFiltersTrashesTheShownMailAndClearingShowsTheRest() {
        val list = assertLists(0, "Lunch on Friday", "Quarterly report")
        inbox.binding.edtMail.setText("Carla")
        waitFor { subjects(list) == listOf("Quarterly report") }
        // The swipe acts on the one row the filter shows.
        swipe(list, "Quarterly report", ItemTouchHelper.RIGHT)
        waitFor { "TRASH" in labels("Quarterly report") }
        assertTrue("TRASH" in labels("Quarterly report"))
        assertFalse("TRASH" in labels("Lunch on Friday"))
        // The hidden mail must stay untouched on the server and return once the filter clears.
        assertEquals(emptyList<String>(), subjects(list))
        inbox.binding.edtMail.setText("")
        waitFor { subjects(list).isNotEmpty() }
        assertEquals(listOf("Lunch on Friday"), subjects(list))
    }

    // ---- the inbox screen's selection bar and the message screen's hand-off

    @Test
    fun theBarArchivesTheSelectedMailsOnTheServer() {
        val list = assertLists(0, "Lunch on Friday", "Quarterly report")
        // A long click starts selection mode with this row selected.
        row(list, "Lunch on Friday").performLongClick()
        // cbCheck then selects every row, so the counter reads 2.
        inbox.binding.cbCheck.performClick()
        assertEquals("2", inbox.binding.tvTotalMail.text.toString())
        // menuArchive is found in the activity's view tree. It archives the whole selection.
        inbox.requireViewById<View>(R.id.menuArchive).performClick()
        waitFor { "INBOX" !in labels("Lunch on Friday") && "INBOX" !in labels("Quarterly report") }
        assertEquals(emptyList<String>(), subjects(list))
        assertEquals(setOf("STARRED"), labels("Quarterly report"))
        // After the action the select-all card is hidden and MyApp's select-all flag is cleared.
        assertEquals(View.GONE, inbox.binding.cvSelectAll.visibility)
        assertFalse(MyApp.isSelectAllMode)
    }

    @Test
    fun aDeleteInTheMessageScreenRemovesTheRowOnReturn() {
        val list = assertLists(0, "Lunch on Friday", "Quarterly report")
        row(list, "Lunch on Friday").performClick()
        // The intent the row click started is taken from the shadow and built into a real
        // EmailActivity.
        val mail = Robolectric.buildActivity(EmailActivity::class.java, shadowOf(inbox).nextStartedActivity).setup().get()
        // Delete finishes the message screen at once, before any server change is seen.
        mail.requireViewById<View>(R.id.ivDelete).performClick()
        assertTrue(mail.isFinishing)
        // The row and the server change are awaited only after the inbox passes through pause and
        // resume, as on a return from the message screen.
        controller.pause().resume()
        waitFor { "TRASH" in labels("Lunch on Friday") }
        assertTrue("TRASH" in labels("Lunch on Friday"))
        assertEquals(listOf("Quarterly report"), subjects(list))
    }

    @Test
    fun aHandOffForAMailNotInThisListChangesNothing() {
        val list = assertLists(0, "Lunch on Friday", "Quarterly report")
        // Sets MyApp's hand-off fields directly. The one id at position 0 is the spam mail, which
        // this inbox list does not hold.
        MyApp.onBack = 1
        MyApp.onBackList = arrayListOf(IdWithPosition(0, id("You have won")))
        controller.pause().resume()
        // A fixed wait, because a correct run changes nothing that waitFor could poll for.
        Thread.sleep(500); idle()
        assertEquals(listOf("Lunch on Friday", "Quarterly report"), subjects(list))
        // The spam mail keeps exactly its one label, so nothing reached the server either.
        assertEquals(setOf("SPAM"), labels("You have won"))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi") // a phone's screen, which ten rows overfill
    fun theUnreadPageLoadsTheNextTenOnScrolling() {
        // Twelve added unread inbox mails plus the default unread one make 13 in all, more than
        // the first ten.
        for (i in 1..12) StandInServers.gmail.addMessage(me, JsonObject().apply {
            addProperty("from", "Eve Park <eve@example.com>"); addProperty("subject", "Note $i")
            addProperty("date", "2026-11-%02dT10:00:00Z".format(i))
            add("labels", JsonArray().apply { add("INBOX"); add("UNREAD") })
        })
        val list = open(2)
        // Counts adapter items rather than laid-out children, because ten rows overfill this
        // screen.
        waitFor { list.adapter!!.itemCount >= 10 }
        // Scrolling far past the end should set off the next-page load.
        list.scrollBy(0, 10_000)
        waitFor { list.adapter!!.itemCount >= 13 }
        Thread.sleep(500); idle()
        // Only VIEW_TYPE_ITEM rows count. A leftover loader row is ignored, but a missing or
        // duplicated mail changes the 13.
        assertEquals(13, (0 until list.adapter!!.itemCount).count { list.adapter!!.getItemViewType(it) == VIEW_TYPE_ITEM })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    fun theUnreadPageStopsPagingAfterAFullPageWithNoNextPage() {
        // Nine added plus the default unread mail fill exactly one ten-row page.
        addMails(9, "INBOX", "UNREAD")
        val list = open(2)
        waitFor { list.adapter!!.itemCount >= 10 }
        list.scrollBy(0, 10_000)
        // A fixed wait: no next page should load, so there is nothing to poll for.
        Thread.sleep(1000); idle()
        assertEquals("ten rows, no loader row", 10, list.adapter!!.itemCount)
    }

    // ---- Sent, Spam, Starred, Trash and Unread pages: failed requests, caches, refresh, reloads

    private fun show(page: Int, vararg expected: String): RecyclerView {
        // Switches pages on the screen already open, whereas open() builds a new activity.
        inbox.showPage(page)
        idle()
        val list = inbox.pagerAdapter.createFragment(page).requireView().requireViewById<RecyclerView>(R.id.rvView)
        waitFor { subjects(list) == expected.toList() }
        assertEquals(expected.toList(), subjects(list))
        return list
    }

    /**
     * Leaves out the date property when date is null.
     */
    private fun addMail(subject: String, label: String, date: String? = null) = StandInServers.gmail.addMessage(me, JsonObject().apply {
        addProperty("from", "Eve Park <eve@example.com>"); addProperty("subject", subject)
        date?.let { addProperty("date", it) }; add("labels", JsonArray().apply { add(label) })
    })

    /** Pulls the page's list down, as a finger does, and waits for the refresh to end. */
    private fun pull(page: Int) {
        // The refresh listener is held in SwipeRefreshLayout's private mListener. Calling
        // onRefresh runs the page's refresh without a touch gesture.
        val layout = inbox.pagerAdapter.createFragment(page).requireView().requireViewById<SwipeRefreshLayout>(R.id.refreshMessages)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { !layout.isRefreshing }
    }

    @Test
    fun labelChangesAndSwipesThatFailOfflineLeaveTheAppRunning() {
        // Maps each page index to the label its mail carries. Each page gets one added mail, so it
        // holds two rows.
        val pages = mapOf(6 to "SENT", 9 to "SPAM", 10 to "STARRED", 8 to "TRASH", 2 to "UNREAD")
        pages.forEach { (page, label) -> addMail("Note $page", label) }
        // The default mail each of these pages already lists.
        val shown = mapOf(6 to "Holiday plans", 9 to "You have won", 10 to "Quarterly report", 8 to "Last week's newsletter", 2 to "Lunch on Friday")
        // Builds the screen once. show() then switches among the other pages.
        open(6)
        shown.forEach { (page, subject) -> show(page, "Note $page", subject) }
        // The servers go down only after every page has loaded, so every call below meets a
        // refused connection.
        StandInServers.stop()
        val errors = uncaughtDuring {
            for ((page, subject) in shown) {
                val fragment = inbox.pagerAdapter.createFragment(page)
                // Each label-change method is looked up by name among the fragment's public
                // methods and skipped if absent. Methods with two parameters get 0 as their second
                // argument.
                for (name in listOf("markAsImportant", "markAsSpam", "markAsPinned", "blockEmail", "moveToUnread", "move", "remove")) {
                    val method = fragment.javaClass.methods.firstOrNull { it.name == name } ?: continue
                    if (method.parameterCount == 2) method.invoke(fragment, id(subject), 0) else method.invoke(fragment, id(subject))
                }
                val list = show(page, "Note $page", subject)
                // Both swipe directions also run on the offline page. Any exception that escapes
                // is collected.
                swipe(list, "Note $page", ItemTouchHelper.LEFT)
                swipe(list, subject, ItemTouchHelper.RIGHT)
                idle()
            }
        }
        // Any exception that reached the default handler fails the test and is shown in the
        // message.
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun sentPageLabelChangesAnsweredAfterTheScreenClosedLeaveTheAppRunning() {
        assertLists(6, "Holiday plans")
        // The cast relies on page 6 being a SentFragment.
        val sent = inbox.pagerAdapter.createFragment(6) as SentFragment
        val errors = uncaughtDuring {
            sent.markAsImportant(id("Holiday plans"), 0)
            sent.move(id("Holiday plans"))
            // The screen is destroyed before the requests are answered, so their results arrive
            // for a finished activity.
            controller.pause().stop().destroy()
        }
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun aSecondFetchKeepsOneCopyOfEachMailInTheSentTrashAndSpamCaches() {
        open(6)
        val pages = listOf(Triple(6, "Holiday plans", MyApp.sentList), Triple(8, "Last week's newsletter", MyApp.trashList),
            Triple(9, "You have won", MyApp.spamList))
        // Each page is shown, then refetched with a pull. Its cache must still hold a single entry
        // for its one mail.
        for ((page, subject, cache) in pages) {
            show(page, subject)
            pull(page)
            assertEquals(1, cache.size)
        }
    }

    @Test
    @Suppress("DEPRECATION")
    fun aRefreshListsNewMailNewestFirstAndAFullLoadAfterItStillListsThePage() {
        open(9)
        // Spam and trash take the same steps: two new mails before a pull, then one more before a
        // reload through onActivityResult.
        for ((page, label, first) in listOf(Triple(9, "SPAM", "You have won"), Triple(8, "TRASH", "Last week's newsletter"))) {
            val list = show(page, first)
            addMail("New 1", label, "2026-12-20T10:00:00Z"); addMail("New 2", label, "2026-12-21T10:00:00Z")
            pull(page)
            // The refresh places the new mail above the old one, newest first.
            assertEquals(listOf("New 2", "New 1", first), subjects(list))
            addMail("New 3", label, "2026-12-22T10:00:00Z") // after a sign-in prompt, the page loads afresh
            // REQUEST_AUTHORIZATION with RESULT_OK stands for the answer to a sign-in prompt. The
            // test expects a full reload that also picks up the third mail.
            inbox.pagerAdapter.createFragment(page).onActivityResult(REQUEST_AUTHORIZATION, android.app.Activity.RESULT_OK, null)
            waitFor { subjects(list).size == 4 }
            assertEquals(listOf("New 3", "New 2", "New 1", first), subjects(list))
        }
        val starred = show(10, "Quarterly report")
        pull(10)
        addMail("New 4", "STARRED", "2026-12-23T10:00:00Z")
        controller.pause().resume() // the starred page loads afresh on each return
        waitFor { subjects(starred).size == 2 }
        assertEquals(listOf("New 4", "Quarterly report"), subjects(starred))
    }

    @Test
    fun theStarredPageKeepsOneSwipeHelperOverReturns() {
        val list = assertLists(10, "Quarterly report")
        // Two returns to the screen must still leave exactly one ItemTouchHelper among the list's
        // decorations.
        repeat(2) { controller.pause().resume() }
        idle()
        assertEquals(1, (0 until list.itemDecorationCount).count { list.getItemDecorationAt(it) is ItemTouchHelper })
    }

    // ---- a failing request, the next page and the page cache (Inbox, Attachments, Important, Drafts, All mail)

    /** Adds [n] mails from Eve with [labels], each with a small attachment if [attach]. */
    private fun addMails(n: Int, vararg labels: String, attach: Boolean = false) = (1..n).forEach { i ->
        StandInServers.gmail.addMessage(me, JsonObject().apply {
            addProperty("from", "Eve Park <eve@example.com>"); addProperty("subject", "Note $i")
            // The time is i / 60 hours and i % 60 minutes within one day, so i = 75 gives 01:15.
            // Up to 1439 mails get distinct, ascending times.
            addProperty("date", "2026-11-01T%02d:%02d:00Z".format(i / 60, i % 60))
            add("labels", JsonArray().apply { labels.forEach { add(it) } })
            // When attach is true, each mail gets one small plain-text attachment.
            if (attach) add("attachments", JsonArray().apply {
                add(JsonObject().apply { addProperty("name", "n.txt"); addProperty("mimeType", "text/plain"); addProperty("text", "n") })
            })
        })
    }

    /**
     * Runs [act] on [page]'s fragment with the ids of its first two rows once the stand-ins are down,
     * checks that the rows are all shown again after, and returns what no one caught.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> whileOffline(page: Int, act: T.(String, String) -> Unit): List<Throwable> {
        val list = open(page)
        waitFor { subjects(list).size >= 2 }
        val shown = subjects(list)
        // Takes the adapter's first two message ids by destructuring, which throws if it holds
        // fewer than two.
        val (a, b) = (list.adapter as MessageAdapter).list.map { it.messageId }
        val caught = uncaughtDuring {
            // The servers stop inside the capture, so any crash from the calls below is collected.
            StandInServers.stop()
            (inbox.pagerAdapter.createFragment(page) as T).act(a, b)
        }
        idle()
        // Compares sorted subjects, so the rows only have to come back, in any order.
        waitFor { subjects(list).sorted() == shown.sorted() }
        assertEquals("the trashed and archived rows come back", shown.sorted(), subjects(list).sorted())
        return caught
    }

    @Test
    fun inboxActionsWhileOfflineCloseNothing() = assertEquals(emptyList<Throwable>(), whileOffline<InboxFragment>(0) { a, b ->
        markAsImportant(a, 1); markAsSpam(a, 0); markAsPinned(a); blockEmail(a); moveToUnread(a, 1); move(a); remove(a)
        // The first row gets every label action and a delete. The second row is archived.
        deleteMessage(a); archiveMessage(b)
    })

    @Test
    fun attachmentActionsWhileOfflineCloseNothing() {
        // One mail with an attachment joins the default one, so page 3 holds the two rows
        // whileOffline needs.
        addMails(1, "INBOX", attach = true)
        assertEquals(emptyList<Throwable>(), whileOffline<AttachmentFragment>(3) { a, b ->
            markAsImportant(a, 1); markAsSpam(a, 0); markAsPinned(a); blockEmail(a); moveToUnread(a, 1); move(a); remove(a)
            deleteMessage(a); archiveMessage(b)
        })
    }

    @Test
    fun importantActionsWhileOfflineCloseNothing() {
        // The added mail joins the one default important mail, giving page 4 two rows.
        addMails(1, "INBOX", "IMPORTANT")
        assertEquals(emptyList<Throwable>(), whileOffline<FlaggedFragment>(4) { a, b ->
            markAsImportant(a, 1); markAsSpam(a, 0); markAsPinned(a); blockEmail(a); moveToUnread(a, 1); move(a); remove(a)
            deleteMessage(a); archiveMessage(b)
        })
    }

    @Test
    fun draftsActionsWhileOfflineCloseNothing() {
        // The added draft joins the default one, giving page 5 two rows.
        addMails(1, "DRAFT")
        assertEquals(emptyList<Throwable>(), whileOffline<DraftsFragment>(5) { a, b ->
            markAsImportant(a, 1); markAsSpam(a, 0); markAsPinned(a); blockEmail(a); moveToUnread(a, 1); move(a); remove(a)
            deleteMessage(a); archiveMessage(b)
        })
    }

    @Test
    fun allMailActionsWhileOfflineCloseNothing() = assertEquals(emptyList<Throwable>(), whileOffline<AllMailFragment>(7) { a, b ->
        markAsImportant(a, 1); markAsSpam(a, 0); markAsPinned(a); blockEmail(a); moveToUnread(a, 1); move(a); remove(a)
        deleteMessage(a); archiveMessage(b)
    })

    /** Opens [page], scrolls to its end once the first page shows and waits for all [total] mails; the rows inserted meanwhile. */
    private fun scrolledToAll(page: Int, total: Int): Pair<RecyclerView, Int> {
        val list = open(page)
        val adapter = list.adapter!!
        // Counts only VIEW_TYPE_ITEM rows, leaving out any loader row.
        fun rows() = (0 until adapter.itemCount).count { adapter.getItemViewType(it) == VIEW_TYPE_ITEM }
        // The first page of ten must show before the observer registers, so inserted counts only
        // the rows added later.
        waitFor { rows() >= 10 }
        var inserted = 0
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += itemCount }
        })
        // Scrolling far past the end asks for the next page.
        list.scrollBy(0, 1_000_000)
        waitFor { rows() == total }
        // A pause after the total is reached, so a late extra insertion or a leftover loader row
        // shows up in the checks below.
        Thread.sleep(500); idle()
        assertEquals(total, rows())
        assertEquals("no loader row left", total, adapter.itemCount)
        return list to inserted
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    fun inboxNextPageLeavesNoLoaderRow() {
        addMails(100, "INBOX")
        // 100 added mails plus the two default inbox mails make 102 rows, which takes several
        // next-page loads.
        scrolledToAll(0, 102)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    fun attachmentsNextPageComesAsNewRowsCachedOnce() {
        addMails(12, "INBOX", attach = true)
        // 12 added plus the default attachment mail make 13. Ten come first, so the next page
        // inserts 3, and the cache holds each mail once.
        assertEquals(3, scrolledToAll(3, 13).second)
        assertEquals(13, MyApp.attachmentList.size)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    fun importantNextPageComesAsNewRowsCachedOnce() {
        addMails(12, "IMPORTANT")
        // 12 added plus the default important mail make 13, and 3 of them arrive after the first
        // ten.
        assertEquals(3, scrolledToAll(4, 13).second)
        assertEquals(13, MyApp.flaggedList.size)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    fun draftsNextPageComesAsNewRowsCachedOnce() {
        addMails(12, "DRAFT")
        // 12 added drafts plus the default draft make 13, and 3 of them arrive after the first
        // ten.
        assertEquals(3, scrolledToAll(5, 13).second)
        assertEquals(13, MyApp.draftsList.size)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    fun allMailNextPageComesAsNewRowsCachedOnce() {
        addMails(12, "INBOX")
        // All mail lists the 12 added mails plus 4 default ones, 16 in all, so 6 arrive with the
        // next page.
        assertEquals(6, scrolledToAll(7, 16).second)
        assertEquals(16, MyApp.allMailList.size)
    }

    @Test
    fun theImportantPageStopsPagingAfterAFullLastPage() {
        // Nine added plus the default important mail make one full page of ten.
        addMails(9, "IMPORTANT")
        val list = open(4)
        waitFor { subjects(list).size == 10 }
        // The cast relies on page 4 being a FlaggedFragment. needMore must already be false, with
        // no scroll needed to find out.
        assertFalse((inbox.pagerAdapter.createFragment(4) as FlaggedFragment).needMore)
    }

    @Test
    fun aRefreshWhileTheAttachmentsPageLoadsIsNotRefused() {
        addMails(12, "INBOX", attach = true)
        open(3)
        val page = inbox.pagerAdapter.createFragment(3) as AttachmentFragment
        val refresh = page.requireView().requireViewById<SwipeRefreshLayout>(R.id.refreshMessages)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener
        // The first refresh starts while the page's own first load may still be running.
        listener.onRefresh()
        // The second refresh comes 30 ms later. Both must end with the spinner off and isFetching
        // clear.
        Thread.sleep(30)
        listener.onRefresh()
        waitFor { !refresh.isRefreshing }
        assertFalse(refresh.isRefreshing)
        assertFalse(page.isFetching)
    }

    // ---- the list rows: star state on a rebound row, select all

    @Test
    fun theStarButtonStarsAnUnstarredMailShownWhereAStarredOneWas() {
        val list = assertLists(0, "Lunch on Friday", "Quarterly report")
        inbox.binding.edtMail.setText("Carla") // the starred mail takes the first row
        waitFor { subjects(list) == listOf("Quarterly report") }
        // After clearing the filter, the unstarred mail is drawn in a row that last showed the
        // starred one, so its button must act on this mail's own star state.
        inbox.binding.edtMail.setText("")
        waitFor { subjects(list).size == 2 }
        row(list, "Lunch on Friday").requireViewById<View>(R.id.btnStar).performClick()
        waitFor { "STARRED" in labels("Lunch on Friday") }
        assertTrue("STARRED" in labels("Lunch on Friday"))
    }

    @Test
    fun selectAllAndDeselectAllRedrawEveryShownRow() {
        val list = assertLists(0, "Lunch on Friday", "Quarterly report")
        // Reads each row's txtFromPreview text, which shows a check mark while the row is
        // selected.
        fun marks() = (0 until list.childCount).map { list.getChildAt(it).requireViewById<TextView>(R.id.txtFromPreview).text.toString() }
        // A long click enters selection mode, and cbCheck then selects every shown row.
        row(list, "Quarterly report").performLongClick()
        inbox.binding.cbCheck.performClick()
        idle()
        assertEquals(listOf("✓", "✓"), marks())
        // A second click deselects all, and each row shows its own preview letter again.
        inbox.binding.cbCheck.performClick()
        idle()
        assertEquals(listOf("B", "C"), marks())
    }
}
