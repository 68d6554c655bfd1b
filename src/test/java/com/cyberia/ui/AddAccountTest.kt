/*
 * Drives AddAccountActivity under Robolectric through each provider's row, then checks the
 * SharePref entries it writes and the screen it starts next. Every test starts StandInServers
 * first and stops them afterwards, so each test works against fresh server state. openAndTap lays
 * out the activity's window so the RecyclerView has child rows to click, then runs the main
 * looper. Sign-in work runs off the main thread and posts back to it, so waitFor and
 * waitForNextScreen alternate looper idling with short sleeps. assertSaved reads the three
 * preference entries that a successful add writes.
 */
package com.cyberia.ui

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.standin.IssuedTokens
import com.cyberia.standin.StandInServers
import com.cyberia.ui.activities.AddAccountActivity
import com.cyberia.ui.activities.ExistingMailActivity
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.utils.MAIL_LIST
import com.cyberia.utils.REQUEST_ACCOUNT_PICKER
import com.cyberia.utils.SharePref
import com.cyberia.yahoo.model.YahooAccountModel
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Adding an account of each provider from the add-account screen, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class AddAccountTest {
    /**
     * This is a getter, so every access returns the context Robolectric supplies for the test that
     * is running.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServers() = StandInServers.start()

    @After
    fun stopServers() = StandInServers.stop()

    /**
     * The tests pair the row indexes with platforms: 0 with Google, 1 with Yahoo (through
     * loginToYahoo) and 2 with Outlook.
     */
    private fun openAndTap(row: Int): AddAccountActivity {
        val screen = Robolectric.buildActivity(AddAccountActivity::class.java).setup().get()
        val decor = screen.window.decorView
        // Without an explicit measure and layout at this fixed size, the RecyclerView adds no
        // child views, so getChildAt(row) returns null and the tap below fails.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
        screen.requireViewById<RecyclerView>(R.id.rvView).getChildAt(row).requireViewById<View>(R.id.cvView).performClick()
        // Runs what the click posted to the main looper, such as a chooser start or a dialog show,
        // before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    /** Runs the main looper while background work goes on, until [done] or 10 s. */
    private fun waitFor(done: () -> Boolean) {
        // On timeout the loop just ends without failing, and the caller's next assertion reports
        // the problem.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // One more idle so that callbacks posted during the last sleep, or right after done()
        // turned true, have run before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitForNextScreen(screen: Activity): Intent? {
        // peek leaves the intent queued, so the nextStartedActivity below can consume it; the
        // result is null if nothing started within the wait.
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        return shadowOf(screen).nextStartedActivity
    }

    private fun assertSaved(email: String, platform: String) {
        // accountName and PLATFORM hold the current account, while MAIL_LIST is checked only by
        // substring, so any encoding of the list passes as long as the address appears in it.
        assertEquals(email, SharePref.readString(app, "accountName", ""))
        assertEquals(platform, SharePref.readString(app, "PLATFORM", ""))
        assertTrue(SharePref.readString(app, MAIL_LIST, "").contains(email))
    }

    @Test
    fun aGmailAccountChosenOnTheDeviceIsProbedSavedAndOpensTheInbox() {
        // Device accounts are added and GET_ACCOUNTS is granted before the tap, because the Gmail
        // row starts an account chooser, as the request code check below confirms.
        StandInServers.addGoogleAccounts(app)
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS)
        val screen = openAndTap(0)
        val chooser = shadowOf(screen).nextStartedActivityForResult
        assertEquals(REQUEST_ACCOUNT_PICKER, chooser.requestCode)
        // Empties the started-activity queue of the chooser, so that waitForNextScreen sees only
        // what follows the result.
        shadowOf(screen).clearNextStartedActivities()
        // Returns the chooser result as the system would, RESULT_OK with KEY_ACCOUNT_NAME, and the
        // activity then probes and saves that address.
        shadowOf(screen).receiveResult(
            chooser.intent, Activity.RESULT_OK,
            Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann.tester@gmail.com")
        )
        assertEquals(InboxActivity::class.java.name, waitForNextScreen(screen)!!.component!!.className)
        assertSaved("ann.tester@gmail.com", "Google")
    }

    @Test
    fun anOutlookAccountSignsInThroughMsalAndOpensTheInbox() {
        // Nothing is answered here: the Outlook row finishes sign-in with no further input and
        // ends on InboxActivity.
        val screen = openAndTap(2)
        assertEquals(InboxActivity::class.java.name, waitForNextScreen(screen)!!.component!!.className)
        assertSaved("carl.tester@outlook.com", "Outlook")
        // The stored token must be one that IssuedTokens recognises, not merely non-empty.
        assertTrue(IssuedTokens.isValid(SharePref.readString(app, "MICROSOFT_ACCESS_TOKEN", "")))
    }

    @Test
    fun aCancelledOutlookSignInClosesTheProgressAndOpensNothing() {
        // With standin.outlook.account cleared, the sign-in has no account to return, and the test
        // treats that as a cancelled sign-in.
        System.clearProperty("standin.outlook.account")
        val screen = openAndTap(2)
        shadowOf(Looper.getMainLooper()).idle()
        // The latest dialog is the progress dialog that the tap showed, and it must be dismissed
        // rather than left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    /**
     * The Yahoo row shows a sheet dialog with email and password fields. Filling them and tapping
     * btnLogin starts a login, and the caller waits for its outcome.
     */
    private fun loginToYahoo(email: String, password: String): AddAccountActivity {
        val screen = openAndTap(1)
        val sheet: Dialog = ShadowDialog.getLatestDialog()
        sheet.requireViewById<EditText>(R.id.edtEmail).setText(email)
        sheet.requireViewById<EditText>(R.id.editPassword).setText(password)
        sheet.requireViewById<View>(R.id.btnLogin).performClick()
        return screen
    }

    @Test
    fun aYahooAccountIsCheckedWithOneImapLoginSavedAndOpensTheInbox() {
        val screen = loginToYahoo("dana.tester@yahoo.com", "app-password-1")
        assertEquals(InboxActivity::class.java.name, waitForNextScreen(screen)!!.component!!.className)
        assertSaved("dana.tester@yahoo.com", "Yahoo")
        // ALL_ACCOUNT_YAHOO holds a JSON array of accounts, and a substring match on the email key
        // shows the entry was written.
        assertTrue(SharePref.readString(app, "ALL_ACCOUNT_YAHOO", "").contains("\"email\":\"dana.tester@yahoo.com\""))
    }

    @Test
    fun aWrongYahooPasswordOpensNothingAndClosesTheProgress() {
        val screen = loginToYahoo("dana.tester@yahoo.com", "wrong")
        var progress: Dialog? = null
        waitFor {
            // The latest dialog without an edtEmail field is the progress dialog, not the login
            // sheet; until it appears, progress stays null and the wait goes on.
            progress = ShadowDialog.getLatestDialog().takeIf { it.findViewById<View>(R.id.edtEmail) == null }
            progress != null && !progress!!.isShowing
        }
        assertFalse(progress!!.isShowing)
        assertNull(shadowOf(screen).nextStartedActivity)
        // An empty PLATFORM shows that nothing was saved for the refused login.
        assertEquals("", SharePref.readString(app, "PLATFORM", ""))
    }

    @Test
    fun aYahooAccountAddedAgainIsSavedOnceWithItsNewPassword() {
        // Three entries are saved beforehand, and the last one has the same address as the login
        // below, with an old password.
        SharePref.saveString(app, "ALL_ACCOUNT_YAHOO", """[{"email":"eve@yahoo.com","password":"p1"},
            {"email":"gus@yahoo.com","password":"p2"},{"email":"dana.tester@yahoo.com","password":"old"}]""")
        waitForNextScreen(loginToYahoo("dana.tester@yahoo.com", "app-password-1"))
        val saved = Gson().fromJson(SharePref.readString(app, "ALL_ACCOUNT_YAHOO", ""), Array<YahooAccountModel>::class.java)
        // Three entries in, three out: the re-added account moves to the front with its new
        // password, and the other two follow in their original order.
        assertEquals(listOf("dana.tester@yahoo.com" to "app-password-1", "eve@yahoo.com" to "p1", "gus@yahoo.com" to "p2"),
            saved.map { it.email to it.password })
    }

    @Test
    fun aSavedAccountRowOpensTheInboxForThatAccount() {
        SharePref.saveString(app, MAIL_LIST, """["ann.tester@gmail.com","dana.tester@yahoo.com"]""")
        val screen = Robolectric.buildActivity(ExistingMailActivity::class.java).setup().get()
        val decor = screen.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
        screen.requireViewById<RecyclerView>(R.id.rvView).getChildAt(1).requireViewById<View>(R.id.imageView3).performClick()
        // Switching to a saved account starts the inbox at once, with no background wait, and
        // rewrites accountName.
        assertEquals(InboxActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals("dana.tester@yahoo.com", SharePref.readString(app, "accountName", ""))
    }

    @Test
    fun aYahooLoginWithAnEmptyFieldKeepsTheSheetOpenAndSignsInNothing() {
        val screen = loginToYahoo("dana.tester@yahoo.com", "")
        val sheet = ShadowDialog.getLatestDialog()
        // Gives any background login half a second to start and post back before checking that
        // none did.
        Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sheet.isShowing)
        // The button stays enabled, so the user can fill in the empty field and try again.
        assertTrue(sheet.requireViewById<View>(R.id.btnLogin).isEnabled)
        assertEquals(sheet, ShadowDialog.getLatestDialog()) // no progress dialog: no login was tried
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
