/*
 * Drives ComposeActivity under Robolectric to send new mail, replies and forwards for Google,
 * Outlook and Yahoo, then reads what the servers started by StandInServers received. setUp adds
 * extra recipient mailboxes to the default data and starts the servers, retrying while ports are
 * busy. It also registers the Files provider for the picked attachment and installs a WorkManager
 * with a synchronous executor, so queued send work runs inline. Each test stores the platform and
 * account in SharePref before opening the screen, because the screen reads them to choose how to
 * send. send fills the fields, optionally attaches notes.txt through the popup and document
 * picker, and taps send. parts and summary flatten a received MIME message into values the tests
 * can compare.
 */
package com.cyberia.ui

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import androidx.test.core.app.ApplicationProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.WorkQuery
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.standin.StandInServers
import com.cyberia.ui.activities.AddAccountActivity
import com.cyberia.ui.activities.ComposeActivity
import com.cyberia.uncaughtDuring
import com.cyberia.utils.SharePref
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import jakarta.mail.Flags
import jakarta.mail.Multipart
import jakarta.mail.Part
import jakarta.mail.Session
import jakarta.mail.internet.MimeMessage
import java.io.File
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
import org.robolectric.shadows.ShadowToast

/** The compose screen sends new mail, replies and forwards through each platform's worker to the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class ComposeActivityTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /** A picked document, notes.txt (its bytes are served by openInputStream, below). */
    class Files : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf<Any>("notes.txt", file.length())) }
        override fun getType(uri: Uri) = "text/plain"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        // Created once, when the companion is first used, and shared by every test. Its length
        // feeds query, and its text is what the receiving side must show.
        companion object { val file: File = File.createTempFile("notes", ".txt").apply { writeText("Shopping: milk, eggs.") } }
    }

    @Before
    fun setUp() {
        // Set before the servers start, so the longer startup wait is in place whenever they read
        // it.
        System.setProperty("greenmail.startup.timeout", "20000")
        val data = StandInServers.defaultData()
        // Appends an entry of the form {"email": address} to the named array of the default data,
        // so the recipients used below exist as mailboxes.
        fun addMailbox(list: String, email: String) = data.getAsJsonArray(list).add(JsonParser.parseString("{\"email\":\"$email\"}"))
        // bob receives the Gmail tests' mail, and dora and eli receive the Outlook tests' mail,
        // eli as the BCC recipient.
        addMailbox("gmail", "bob@example.com"); addMailbox("outlook", "dora@example.com"); addMailbox("outlook", "eli@example.com")
        startServers(data)
        // Registers Files under the authority of NOTES, so queries on that URI reach it.
        Robolectric.setupContentProvider(Files::class.java, "com.cyberia.test.files")
        // Each openInputStream on NOTES gets a new stream over the file; the split-attachment test
        // replaces this supplier.
        shadowOf(app.contentResolver).registerInputStreamSupplier(NOTES) { Files.file.inputStream() }
        // the app's manifest starts WorkManager through androidx.startup, which Robolectric does not run
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @After
    fun tearDown() = StandInServers.stop()

    /** Starts the stand-ins, waiting (up to 2 min) while another run on this machine holds their ports. */
    private fun startServers(data: JsonObject) {
        // After the deadline, the BindException is rethrown so setUp fails with it, and any other
        // exception leaves at once.
        val end = System.currentTimeMillis() + 120_000
        while (true) {
            try {
                return StandInServers.start(data)
            } catch (e: java.net.BindException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(500)
            }
        }
    }

    /**
     * Same polling as the other test files, with a 15000 ms limit. It sleeps before each idle, so
     * background sends have time to post.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The screen reads these two entries to choose the sending platform and the from address.
     */
    private fun saveAccount(platform: String, email: String) {
        SharePref.saveString(app, "PLATFORM", platform)
        SharePref.saveString(app, "accountName", email)
    }

    /** Signs Carl in from the add-account screen, as a user does (MSAL then holds his account). */
    private fun signInCarl() {
        val screen = Robolectric.buildActivity(AddAccountActivity::class.java).setup().get()
        val decor = screen.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
        // Row 2 of the add-account list is the Outlook row.
        screen.requireViewById<RecyclerView>(R.id.rvView).getChildAt(2).requireViewById<View>(R.id.cvView).performClick()
        // A started screen marks the end of sign-in, and only then are the preferences set.
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        saveAccount("Outlook", CARL)
    }

    /**
     * The extras are copied into an intent for ComposeActivity. The idle lets setup work posted to
     * the main looper, such as prefilled reply fields, finish before the test reads the views.
     */
    private fun open(extras: Intent = Intent()): ComposeActivity =
        Robolectric.buildActivity(ComposeActivity::class.java, Intent(app, ComposeActivity::class.java).putExtras(extras)).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    /** Types the fields (a trailing ',' makes a token), picks notes.txt through the attachment popup and taps send. */
    private fun send(screen: ComposeActivity, to: String?, subject: String, body: String, bcc: String = "", attach: Boolean = true) {
        // A null `to` leaves the recipient field as the screen prefilled it, which replies rely
        // on.
        to?.let { screen.requireViewById<EditText>(R.id.autoCompleteTextView).setText(it) }
        screen.requireViewById<EditText>(R.id.txtBCC).setText(bcc)
        screen.requireViewById<EditText>(R.id.txtSubject).setText(subject)
        screen.requireViewById<EditText>(R.id.txtMessage).setText(body)
        if (attach) {
            screen.requireViewById<View>(R.id.ivAttachment).performClick()
            // The attachment icon shows a PopupWindow, and tapping tvDoc in it starts the document
            // picker.
            val popup: PopupWindow = shadowOf(app).latestPopupWindow
            popup.contentView.requireViewById<View>(R.id.tvDoc).performClick()
            val picker = shadowOf(screen).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
            // Returns NOTES as the picked document. The screen resolves it through Files and lists
            // it, and an item count of 1 shows exactly one entry.
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                Intent().setData(NOTES))
            assertEquals(1, screen.requireViewById<RecyclerView>(R.id.rvView).adapter!!.itemCount)
        }
        screen.requireViewById<View>(R.id.ivSend).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first flattening into leaf parts, in order. For example, multipart/mixed holding text
     * and one file gives [text, file], and a single-part message gives just itself.
     */
    private fun parts(p: Part): List<Part> =
        if (p.isMimeType("multipart/*")) (p.content as Multipart).let { m -> (0 until m.count).flatMap { parts(m.getBodyPart(it)) } } else listOf(p)

    /** Subject, text and attachment names of a received MIME message. */
    private fun summary(m: MimeMessage) = parts(m).let { ps ->
        listOf(m.subject, ps.first().content.toString().trim(), ps.drop(1).joinToString { it.fileName })
    }

    @Test
    fun aNewGmailMailArrivesWithItsAttachment() {
        StandInServers.addGoogleAccounts(app)
        saveAccount("Google", "ann.tester@gmail.com")
        val screen = open()
        send(screen, "bob@example.com,", "Shopping", "Please buy these.")
        // The screen finishes as soon as send is tapped, and delivery happens in the worker
        // afterwards, hence the wait below.
        assertTrue(screen.isFinishing)
        val gmail = StandInServers.gmail
        // Waits until the sender's own copy exists, then reads bob's raw copy and parses it.
        waitFor { gmail.find("ann.tester@gmail.com", "Shopping").isNotEmpty() }
        val raw = gmail.rawOf("bob@example.com", gmail.find("bob@example.com", "Shopping").single())!!
        assertEquals(listOf("Shopping", "Please buy these.", "notes.txt"),
            summary(MimeMessage(Session.getInstance(java.util.Properties()), raw.byteInputStream())))
    }

    @Test
    fun aNewOutlookMailWithBccArrivesWithItsTypedTextAndAttachment() {
        signInCarl()
        // The trailing commas turn each address into a token, and eli is only in BCC.
        send(open(), "dora@example.com,", "Shopping", "Please buy these.", bcc = "eli@example.com,")
        val graph = StandInServers.graph
        // Waits on eli, the BCC recipient; the loop then requires exactly one copy for each of the
        // two recipients.
        waitFor { graph.find("eli@example.com", "Shopping").isNotEmpty() }
        for (who in listOf("dora@example.com", "eli@example.com")) {
            val m = graph.messageJson(who, graph.find(who, "Shopping").single())!!
            assertEquals("Please buy these.", m["body"].asJsonObject["content"].asString)
            assertTrue(m["hasAttachments"].asBoolean)
        }
        val token = SharePref.readString(app, "MICROSOFT_ACCESS_TOKEN", "")
        // No log line may contain the stored access token.
        assertTrue(ShadowLog.getLogs().none { token in it.msg })
    }

    /** An Outlook send with no account signed in to MSAL, or with the server unreachable, ends without closing the app. */
    @Test
    fun anOutlookSendWithoutASignedInAccountOrAConnectionDoesNotCloseTheApp() {
        // uncaughtDuring returns the throwables that escaped during its block. The lists from both
        // cases are joined and must be empty.
        val uncaught = uncaughtDuring {
            // First case: Outlook is saved in the preferences, but signInCarl is not called, so
            // MSAL holds no account.
            saveAccount("Outlook", CARL)
            send(open(), "dora@example.com,", "Shopping", "Please buy these.", attach = false)
        } + uncaughtDuring {
            signInCarl()
            // Second case: Carl is signed in, but the servers are stopped before sending, so the
            // send cannot connect.
            StandInServers.stop()
            send(open(), "dora@example.com,", "Shopping", "Please buy these.", attach = false)
        }
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    @Test
    fun aGmailAttachmentThatTheProviderServesInPiecesArrivesWhole() {
        val bytes = Files.file.readBytes()
        shadowOf(app.contentResolver).registerInputStreamSupplier(NOTES) {
            // The supplier now returns two joined streams, the first 4 bytes and then the rest. A
            // single read on a SequenceInputStream returns at most the first piece, so a reader
            // that stopped after one read would attach only "Shop".
            java.io.SequenceInputStream(bytes.copyOf(4).inputStream(), bytes.copyOfRange(4, bytes.size).inputStream())
        }
        StandInServers.addGoogleAccounts(app)
        saveAccount("Google", "ann.tester@gmail.com")
        send(open(), "bob@example.com,", "Shopping", "Please buy these.")
        val gmail = StandInServers.gmail
        waitFor { gmail.find("bob@example.com", "Shopping").isNotEmpty() }
        val raw = gmail.rawOf("bob@example.com", gmail.find("bob@example.com", "Shopping").single())!!
        // Index 1 is the first leaf after the body text, which is the attachment.
        val attached = parts(MimeMessage(Session.getInstance(java.util.Properties()), raw.byteInputStream()))[1]
        assertEquals(String(bytes), attached.inputStream.readBytes().let(::String))
    }

    /**
     * Besides the usual two entries, Yahoo sending uses TEMP_YAHOO_MAIL and TEMP_YAHOO_PASSWORD.
     * The wrong-password test shows the password reaches the server.
     */
    private fun useYahooAccount(password: String) {
        saveAccount("Yahoo", DANA)
        SharePref.saveString(app, "TEMP_YAHOO_MAIL", DANA)
        SharePref.saveString(app, "TEMP_YAHOO_PASSWORD", password)
    }

    @Test
    fun aNewYahooMailArrivesWithItsAttachment() {
        useYahooAccount("app-password-1")
        send(open(), "finn@example.com,", "Shopping", "Please buy these.")
        // yahooMessages may throw before the mailbox has mail, and runCatching turns that into
        // "not yet".
        waitFor { runCatching { StandInServers.yahooMessages("finn@example.com", "INBOX").isNotEmpty() }.getOrDefault(false) }
        assertEquals(listOf("Shopping", "Please buy these.", "notes.txt"),
            summary(StandInServers.yahooMessages("finn@example.com", "INBOX").single()))
    }

    @Test
    fun aYahooMailIsKeptInTheSendersSentAndReachesHerOwnInboxUnread() {
        useYahooAccount("app-password-1")
        // Dana mails herself, so the same message is expected in both her Sent folder and her
        // inbox.
        send(open(), "$DANA,", "Note", "To myself.", attach = false)
        fun kept(folder: String) = StandInServers.yahooMessages(DANA, folder).filter { it.subject == "Note" }
        waitFor { kept("Sent").isNotEmpty() && kept("INBOX").isNotEmpty() }
        // The Sent copy carries SEEN and the inbox copy does not, so the expected list is [true,
        // false].
        assertEquals(listOf(true, false), listOf(kept("Sent").single(), kept("INBOX").single()).map { it.flags.contains(Flags.Flag.SEEN) })
    }

    @Test
    fun aYahooSendTheServerRefusesEndsAsFailedWork() {
        useYahooAccount("wrong-password")
        send(open(), "finn@example.com,", "Shopping", "Please buy these.", attach = false)
        // Queries all work in the FAILED state. With the synchronous executor, the worker's result
        // is recorded as soon as it runs.
        val failed = { WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.FAILED)).get() }
        waitFor { failed().isNotEmpty() }
        // Exactly one failed entry: the refused send leaves a single failed job, not several.
        assertEquals(1, failed().size)
    }

    /** The extras EmailActivity puts for an Outlook message. */
    private fun fromEmailScreen(subject: String, reply: Boolean, forward: Boolean): Intent {
        val graph = StandInServers.graph
        val m = graph.messageJson(CARL, graph.find(CARL, subject).single())!!
        return Intent().putExtra("ORIGINAL_SUBJECT", subject).putExtra("ORIGINAL_BODY_TEXT", m["bodyPreview"].asString)
            .putExtra("ORIGINAL_SENDER", m["sender"].asJsonObject["emailAddress"].asJsonObject["address"].asString)
            .putExtra("ORIGINAL_RECIPIENTS", CARL).putExtra("OUTLOOK_MESSAGE_ID", m["id"].asString)
            .putExtra("OUTLOOK_CONTENT", m["body"].asJsonObject["content"].asString)
            .putExtra("OUTLOOK_CONTENT_TYPE", m["body"].asJsonObject["contentType"].asString)
            .putExtra("REPLY", reply).putExtra("REPLY_ALL", false).putExtra("FORWARD", forward)
    }

    @Test
    fun anOutlookReplyGoesToTheSenderAndAForwardToTheTypedRecipient() {
        signInCarl()
        val reply = open(fromEmailScreen("Team meeting", reply = true, forward = false))
        assertEquals("Re: Team meeting", reply.requireViewById<EditText>(R.id.txtSubject).text.toString())
        // A reply prefills the subject with "Re:" and the To field with the original sender, dora.
        assertEquals("dora@example.com", reply.requireViewById<EditText>(R.id.autoCompleteTextView).text.toString())
        // `to` is null, so the prefilled recipient stays, and the subject is typed as shown.
        send(reply, null, "Re: Team meeting", "I will come.", attach = false)
        val graph = StandInServers.graph
        // The test expects dora's copy to carry the subject "RE: Team meeting", not the typed
        // "Re:".
        waitFor { graph.find("dora@example.com", "RE: Team meeting").isNotEmpty() }
        // Only the start is compared, because the stored body may hold more after the typed text.
        assertTrue(graph.messageJson("dora@example.com", graph.find("dora@example.com", "RE: Team meeting").single())!!
            ["body"].asJsonObject["content"].asString.startsWith("I will come."))

        // A forward uses the typed recipient, and the received subject is expected as "FW:".
        send(open(fromEmailScreen("Invoice 2041", reply = false, forward = true)), "dora@example.com,", "Fwd: Invoice 2041", "For you.", attach = false)
        waitFor { graph.find("dora@example.com", "FW: Invoice 2041").isNotEmpty() }
        assertEquals(1, graph.find("dora@example.com", "FW: Invoice 2041").size)
        // eli, also a seeded Outlook mailbox, gets nothing: the forward goes only to the typed
        // address.
        assertTrue(graph.messageIds("eli@example.com", "Inbox").isEmpty())
    }

    @Test
    fun aForwardStartsWithAnEmptyToAndTheAttachmentMenuHoldsOneCopy() {
        saveAccount("Outlook", CARL)
        val screen = open(fromEmailScreen("Invoice 2041", reply = false, forward = true))
        // A forward must not prefill To. One child in the popup's content view shows the
        // attachment menu was inflated only once.
        assertEquals("", screen.requireViewById<EditText>(R.id.autoCompleteTextView).text.toString())
        screen.requireViewById<View>(R.id.ivAttachment).performClick()
        val popup: PopupWindow = shadowOf(app).latestPopupWindow
        assertEquals(1, (popup.contentView as android.view.ViewGroup).childCount)
    }

    @Test
    fun anEmptyOrMalformedRecipientIsRefused() {
        saveAccount("Yahoo", DANA)
        val screen = open()
        // An empty recipient and an address without "@" are each refused with their own toast.
        send(screen, "", "Hi", "Text", attach = false)
        assertEquals("Empty field", ShadowToast.getTextOfLatestToast())
        send(screen, "finn.example.com", "Hi", "Text", attach = false)
        assertEquals("Invalid email(s)", ShadowToast.getTextOfLatestToast())
        // Neither refused send may close the screen.
        assertFalse(screen.isFinishing)
    }

    companion object {
        const val CARL = "carl.tester@outlook.com"
        const val DANA = "dana.tester@yahoo.com"
        /**
         * The authority here must match the one that Files is registered under in setUp.
         */
        val NOTES: Uri = Uri.parse("content://com.cyberia.test.files/notes.txt")
    }
}
