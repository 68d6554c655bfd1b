/*
 * Opens EmailActivity the way a user does, by starting InboxActivity on a platform's page and
 * tapping a seeded message's row. It then checks the shown body, attachment saving, mark-unread,
 * flagging, reply and archive against the servers StandInServers runs. setUp grants storage,
 * resets MyApp.onBack, adds an Archive folder to the Yahoo seed and starts the servers, retrying
 * while ports are busy. The inbox controller is kept in the field inbox so tests can pause and
 * resume it after archiving, which is when they expect the archive to reach the server. waitFor
 * swallows exceptions from its condition, so checks on views or mailboxes that are not ready yet
 * count as not done.
 */
package com.cyberia.ui

import android.Manifest
import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.standin.StandInServers
import com.cyberia.ui.activities.AddAccountActivity
import com.cyberia.ui.activities.ComposeActivity
import com.cyberia.ui.activities.EmailActivity
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.uncaughtDuring
import com.cyberia.utils.SharePref
import com.google.api.services.gmail.Gmail
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import jakarta.mail.Flags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64

/** The message screen, opened from each platform's inbox page on the seeded mail with an attachment. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class EmailActivityTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Assigned by openMail, and the archive steps pause and resume it. Reading it before openMail
     * throws, since it is lateinit.
     */
    private lateinit var inbox: ActivityController<InboxActivity>

    @Before
    fun setUp() {
        // storage allowed: the message screen's Dexter request would else wait on a screen no test answers
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // onBack lives on MyApp and outlives a single test, so it is reset to 0 each time.
        MyApp.onBack = 0
        System.setProperty("greenmail.startup.timeout", "20000")
        // the seeded Yahoo mailbox gets the Archive folder a real one has (a folder needs a mail)
        val data = StandInServers.defaultData()
        val folders = data.getAsJsonArray("yahoo")[0].asJsonObject.getAsJsonObject("folders")
        // Reuses the first Sent entry as Archive's one message, so the seeded Sent folder must
        // hold at least one.
        folders.add("Archive", JsonArray().apply { add(folders.getAsJsonArray("Sent")[0]) })
        // Same retry as ComposeActivityTest: busy ports are retried every 500 ms for up to 120000
        // ms, and after that the BindException is rethrown.
        val end = System.currentTimeMillis() + 120_000
        while (true) try {
            return StandInServers.start(data)
        } catch (e: java.net.BindException) {
            if (System.currentTimeMillis() > end) throw e
            Thread.sleep(500)
        }
    }

    @After
    fun tearDown() = StandInServers.stop()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // runCatching turns a throwing condition into false, so conditions may use first or !!
        // before the data exists.
        while (!runCatching(done).getOrDefault(false) && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun layOut(decor: View) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    /** Opens the inbox screen on [page], taps the row showing [subject] and opens the message screen it starts. */
    private fun openMail(page: Int, subject: String): EmailActivity {
        inbox = Robolectric.buildActivity(InboxActivity::class.java).setup()
        inbox.get().showPage(page)
        lateinit var row: View
        waitFor {
            // Each poll lays the screen out again, so rows that arrived since the last try become
            // child views.
            layOut(inbox.get().window.decorView)
            val list = inbox.get().pagerAdapter.createFragment(page).requireView().requireViewById<RecyclerView>(R.id.rvView)
            row = (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tvSubTitle)?.text?.toString() == subject }
            true
        }
        row.requireViewById<View>(R.id.cView).performClick()
        // The tap only queues the start intent, so the test builds EmailActivity itself from that
        // intent.
        val mail = Robolectric.buildActivity(EmailActivity::class.java, shadowOf(inbox.get()).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return mail
    }

    private fun text(mail: EmailActivity, id: Int) = mail.requireViewById<TextView>(id).text.toString()

    /** Checks sender, subject and body, then saves the listed attachment and checks the saved file. */
    private fun assertShown(mail: EmailActivity, name: String, subject: String, body: String, attachment: String, content: String) {
        // Waits until the WebView has been given data containing the body, because the message
        // loads in the background.
        waitFor { shadowOf(mail.requireViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains(body) }
        assertTrue(shadowOf(mail.requireViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains(body))
        assertEquals(subject, text(mail, R.id.txtSubject))
        assertTrue(text(mail, R.id.txtFrom).startsWith(name))
        val list = mail.requireViewById<RecyclerView>(R.id.rvAttachment)
        // Attachment rows appear after loading, so each poll lays the screen out again until there
        // is exactly one.
        waitFor { layOut(mail.window.decorView); list.childCount == 1 }
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(attachment, list.getChildAt(0).requireViewById<TextView>(R.id.tvAttachmentName).text.toString())
        // Tapping ivCancel on an attachment row starts the save, and the file is expected in
        // Downloads under a name ending in "_" plus the attachment name.
        list.getChildAt(0).requireViewById<View>(R.id.ivCancel).performClick()
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        fun saved(): File? = downloads.listFiles()?.firstOrNull { it.name.endsWith("_$attachment") }
        waitFor { saved() != null }
        assertEquals(content, saved()?.readText())
    }

    /** Taps reply and returns the compose screen's intent. */
    private fun reply(mail: EmailActivity): Intent {
        // Reply must start ComposeActivity with REPLY true, and the caller checks the other
        // extras.
        mail.requireViewById<View>(R.id.ivReply).performClick()
        val compose = shadowOf(mail).nextStartedActivity
        assertEquals(ComposeActivity::class.java.name, compose.component!!.className)
        assertTrue(compose.getBooleanExtra("REPLY", false))
        return compose
    }

    /** Taps [id] in the popup menu that [button] opens. */
    private fun menu(mail: EmailActivity, id: Int, button: Int = R.id.ivMenu) {
        // The button shows a PopupWindow, and the item is looked up in the latest popup's content.
        mail.requireViewById<View>(button).performClick()
        shadowOf(app).latestPopupWindow.contentView.requireViewById<View>(id).performClick()
    }

    @Test
    fun aGmailBodyInBase64urlShowsASavedAttachmentIsNotifiedAndAFailedChangeCrashesNothing() {
        val me = "ann.tester@gmail.com"
        StandInServers.addGoogleAccounts(app)
        SharePref.saveString(app, "PLATFORM", "Google")
        SharePref.saveString(app, "accountName", me)
        // inboxList lives on MyApp and outlives a single test, so rows from an earlier test are
        // cleared before the inbox loads.
        MyApp.inboxList.clear()
        // a one-part mail: the body is the parent part's, and its base64url data holds '_' and '-'
        StandInServers.gmail.addMessage(me, JsonParser.parseString("""{"from": "Finn Gray <finn@example.com>",
            "subject": "Tickets", "body": "Are you in??? Tickets >>> sold out.", "date": "2026-12-11T09:00:00Z"}""").asJsonObject)
        val mail = openMail(0, "Tickets")
        fun shown() = shadowOf(mail.requireViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data
        waitFor { shown() != null }
        // The shown text must equal the decoded body exactly, apart from surrounding whitespace.
        assertEquals("Are you in??? Tickets >>> sold out.", shown()?.trim())

        val report = StandInServers.gmail.find(me, "Quarterly report").single()
        // Reads the private mService field by reflection, so downloadAttachmentDataAsFile can be
        // called directly with the screen's Gmail client.
        val service = EmailActivity::class.java.getDeclaredField("mService").apply { isAccessible = true }.get(mail) as Gmail
        // The attachment id passed is the url-safe Base64 of the message id followed by "/1".
        mail.downloadAttachmentDataAsFile(service, "me", report, Base64.getUrlEncoder().encodeToString("$report/1".toByteArray()), mail, "report.txt")
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // The download is counted through the shadow DownloadManager, and exactly one must
        // complete.
        waitFor { downloads.completedDownloadsCount == 1 }
        assertEquals(1, downloads.completedDownloadsCount)

        // With the servers stopped, the unread tap's request fails, and no throwable may escape.
        StandInServers.stop()
        assertEquals(emptyList<Throwable>(), uncaughtDuring { mail.requireViewById<View>(R.id.ivUnread).performClick() })
    }

    @Test
    fun anOutlookMailThatCannotLoadOpensNoReplyClaimsNoUnreadAndShowsOneMenuCopy() {
        SharePref.saveString(app, "PLATFORM", "Outlook")
        SharePref.saveString(app, "accountName", "carl.tester@outlook.com")
        // The servers are stopped before opening, so the message cannot load. The extras carry
        // only the id, title, sender name and date.
        StandInServers.stop()
        val intent = Intent(app, EmailActivity::class.java).putExtra("messageId", "m1").putExtra("OUTLOOK_TITLE", "Team meeting")
            .putExtra("OUTLOOK_SENDER_NAME", "Dora Lee").putExtra("OUTLOOK_MAIL_DATE", "2026-12-10T10:00:00Z")
        val errors = uncaughtDuring {
            val mail = Robolectric.buildActivity(EmailActivity::class.java, intent).setup().get()
            // Drops anything started during setup, so the next check sees only what the reply tap
            // starts.
            shadowOf(mail).clearNextStartedActivities()
            mail.requireViewById<View>(R.id.ivReply).performClick()
            assertNull(shadowOf(mail).nextStartedActivity)
            mail.requireViewById<View>(R.id.ivUnread).performClick()
            // Both menu buttons must show a popup with a single content child, whether or not the
            // message loaded.
            for (button in listOf(R.id.ivOption, R.id.ivMenu)) {
                mail.requireViewById<View>(button).performClick()
                assertEquals(1, (shadowOf(app).latestPopupWindow.contentView as ViewGroup).childCount)
            }
        }
        assertEquals(emptyList<Throwable>(), errors)
        // Without the server, the last toast must not claim that the mail was marked unread.
        assertNotEquals("Marked as unread", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aGmailMailShowsItsAttachmentMarksUnreadRepliesAndArchivesOnReturn() {
        val me = "ann.tester@gmail.com"
        StandInServers.addGoogleAccounts(app)
        SharePref.saveString(app, "PLATFORM", "Google")
        SharePref.saveString(app, "accountName", me)
        MyApp.inboxList.clear()
        val id = StandInServers.gmail.find(me, "Quarterly report").single()
        val mail = openMail(0, "Quarterly report")
        assertShown(mail, "Carla Diaz", "Quarterly report", "The report is attached.", "report.txt", "Sales rose by four percent.")
        mail.requireViewById<View>(R.id.ivUnread).performClick()
        // Gmail marks a message unread by giving it the UNREAD label, which labelsOf reads back
        // from the server.
        waitFor { "UNREAD" in StandInServers.gmail.labelsOf(me, id)!! }
        assertTrue("UNREAD" in StandInServers.gmail.labelsOf(me, id)!!)
        val compose = reply(mail)
        assertEquals("Quarterly report", compose.getStringExtra("ORIGINAL_SUBJECT"))
        assertEquals("carla@example.com", compose.getStringExtra("ORIGINAL_SENDER"))
        // For Gmail, the reply also carries the message id under OUTLOOK_MESSAGE_ID.
        assertEquals(id, compose.getStringExtra("OUTLOOK_MESSAGE_ID"))
        mail.requireViewById<View>(R.id.ivArchieve).performClick()
        // Archive closes the screen at once, before the server sees the change.
        assertTrue(mail.isFinishing)
        // Pausing and resuming the inbox is when the test expects the INBOX label to be removed on
        // the server.
        inbox.pause().resume()
        waitFor { "INBOX" !in StandInServers.gmail.labelsOf(me, id)!! }
        assertFalse("INBOX" in StandInServers.gmail.labelsOf(me, id)!!)
    }

    @Test
    fun anOutlookMailIsMarkedReadShowsItsAttachmentMarksUnreadRepliesAndArchivesOnReturn() {
        val carl = "carl.tester@outlook.com"
        val add = Robolectric.buildActivity(AddAccountActivity::class.java).setup().get()
        layOut(add.window.decorView)
        // Signs in through row 2 of the add-account screen, so MSAL holds Carl's account before
        // the preferences are set.
        add.requireViewById<RecyclerView>(R.id.rvView).getChildAt(2).requireViewById<View>(R.id.cvView).performClick()
        waitFor { shadowOf(add).peekNextStartedActivity() != null }
        SharePref.saveString(app, "PLATFORM", "Outlook")
        SharePref.saveString(app, "accountName", carl)
        val id = StandInServers.graph.find(carl, "Team meeting").single()
        val mail = openMail(11, "Team meeting")
        // Opening the message alone is expected to mark it read on the server.
        waitFor { StandInServers.graph.isRead(carl, id) == true }
        assertEquals(true, StandInServers.graph.isRead(carl, id))
        menu(mail, R.id.dMarkAsUnread)
        waitFor { StandInServers.graph.isRead(carl, id) == false }
        assertEquals(false, StandInServers.graph.isRead(carl, id))
        // tMarkAsImp sits in the ivOption popup, and tapping it sets the message's flag status to
        // "flagged".
        menu(mail, R.id.tMarkAsImp, R.id.ivOption)
        waitFor { StandInServers.graph.flagStatus(carl, id) == "flagged" }
        assertEquals("flagged", StandInServers.graph.flagStatus(carl, id))
        mail.requireViewById<View>(R.id.ivArchieve).performClick()
        // As with Gmail, the move to Archive is expected only after the inbox resumes.
        inbox.pause().resume()
        waitFor { StandInServers.graph.folderOf(carl, id) == "Archive" }
        assertEquals("Archive", StandInServers.graph.folderOf(carl, id))

        // openMail builds a new inbox controller and replaces inbox with it.
        val invoice = openMail(11, "Invoice 2041")
        assertShown(invoice, "Eli Park", "Invoice 2041", "Please find the invoice attached.", "invoice.txt", "Total due: 120 EUR")
        val compose = reply(invoice)
        assertEquals("Invoice 2041", compose.getStringExtra("ORIGINAL_SUBJECT"))
        assertEquals("eli@example.com", compose.getStringExtra("ORIGINAL_SENDER"))
        assertEquals(StandInServers.graph.find(carl, "Invoice 2041").single(), compose.getStringExtra("OUTLOOK_MESSAGE_ID"))
    }

    @Test
    fun aYahooMailShowsItsAttachmentMarksUnreadRepliesAndArchivesOnReturn() {
        val dana = "dana.tester@yahoo.com"
        SharePref.saveString(app, "PLATFORM", "Yahoo")
        SharePref.saveString(app, "accountName", dana)
        SharePref.saveString(app, "TEMP_YAHOO_MAIL", dana)
        // The Yahoo screens use these saved credentials to log in to the mail server.
        SharePref.saveString(app, "TEMP_YAHOO_PASSWORD", "app-password-1")
        val mail = openMail(19, "Photos from the trip")
        assertShown(mail, "Gina Ross", "Photos from the trip", "Here they are.", "photos.txt", "three photos")
        // Reads the SEEN flag of the inbox copy; first throws if the message is gone, which
        // waitFor treats as false.
        fun seen() = StandInServers.yahooMessages(dana, "INBOX").first { it.subject == "Photos from the trip" }.flags.contains(Flags.Flag.SEEN)
        menu(mail, R.id.dMarkAsUnread)
        waitFor { !seen() }
        assertFalse(seen())
        val compose = reply(mail)
        assertEquals("Photos from the trip", compose.getStringExtra("ORIGINAL_SUBJECT"))
        assertEquals("gina@example.com", compose.getStringExtra("ORIGINAL_SENDER"))
        mail.requireViewById<View>(R.id.ivArchieve).performClick()
        // The screen is waited on rather than checked at once, so it may finish after background
        // work.
        waitFor { mail.isFinishing }
        inbox.pause().resume()
        // After the resume, the message must show up in the Archive folder that setUp added.
        waitFor { StandInServers.yahooMessages(dana, "Archive").any { it.subject == "Photos from the trip" } }
        assertTrue(StandInServers.yahooMessages(dana, "Archive").any { it.subject == "Photos from the trip" })
    }
}
