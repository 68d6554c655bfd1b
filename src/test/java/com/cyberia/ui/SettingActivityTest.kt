/*
 * Robolectric tests that drive the settings screen through real clicks and switch changes, then
 * check what it starts by reading the activity shadow's record of started intents. Each test
 * builds a fresh SettingActivity. tapAndNext and rate each perform one action and return the next
 * recorded intent, so within a test the intents come back in tap order. Other checks read the
 * saved dark-mode preference, AppCompat's night mode and the rating dialog.
 */
package com.cyberia.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.test.core.app.ApplicationProvider
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.ui.activities.AboutUsActivity
import com.cyberia.ui.activities.ComposeActivity
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.ui.activities.ReportBugActivity
import com.cyberia.ui.activities.SelectLanguageActivity
import com.cyberia.ui.activities.SettingActivity
import com.cyberia.ui.activities.WebActivity
import com.cyberia.utils.DARK_MODE
import com.cyberia.utils.FROM_SETTING
import com.cyberia.utils.SharePref
import com.hsalf.smilerating.SmileRating
import com.karumi.dexter.DexterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class SettingActivityTest {
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * setup() takes the activity through create, start, resume and visible, so its views exist and
     * their listeners are set before any click.
     */
    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    private fun tapAndNext(screen: SettingActivity, id: Int): Intent {
        screen.requireViewById<View>(id).performClick()
        // Runs whatever the click posted to the main looper; without it, an activity started from
        // posted work would not be recorded yet.
        shadowOf(Looper.getMainLooper()).idle()
        // Each read removes the oldest recorded intent, so successive taps on one screen each get
        // their own.
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun eachItemOpensItsScreen() {
        val screen = open()
        assertEquals(AboutUsActivity::class.java.name, tapAndNext(screen, R.id.tvAboutUs).component!!.className)
        assertEquals(ReportBugActivity::class.java.name, tapAndNext(screen, R.id.tvReportBug).component!!.className)
        assertEquals(WebActivity::class.java.name, tapAndNext(screen, R.id.tvPrivacy).component!!.className)
        val feedback = tapAndNext(screen, R.id.tvFeedback)
        assertEquals(ComposeActivity::class.java.name, feedback.component!!.className)
        assertEquals("feedback@mailhost.example", feedback.getStringExtra("ORIGINAL_SENDER"))
        val share = tapAndNext(screen, R.id.tvShare)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The share tap starts a chooser, and the ACTION_SEND intent it offers travels inside it
        // as EXTRA_INTENT.
        val sent = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.cyberia"))
        assertEquals(SelectLanguageActivity::class.java.name, tapAndNext(screen, R.id.btnChangeLanguage).component!!.className)
    }

    @Test
    fun backReturnsToTheInboxFromSettings() {
        val back = tapAndNext(open(), R.id.ivBack)
        assertEquals(InboxActivity::class.java.name, back.component!!.className)
        assertTrue(back.getBooleanExtra(FROM_SETTING, false))
    }

    @Test
    fun theDarkModeSwitchIsSavedAppliedAndRestartsTheScreen() {
        val screen = open()
        // (the looper is not run on: AppCompat's recreation of the screen is left pending)
        screen.requireViewById<SwitchCompat>(R.id.msDarkMode).isChecked = true
        // Setting isChecked runs the switch's listener at once, so the preference and night mode
        // are already written here.
        assertTrue(SharePref.readBoolean(app, DARK_MODE, false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The screen restarts itself: a new SettingActivity is started and this one finishes.
        assertEquals(SettingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theNotificationsSwitchAsksForThePermission() {
        val screen = open()
        screen.requireViewById<SwitchCompat>(R.id.msNotificationMode).isChecked = true
        shadowOf(Looper.getMainLooper()).idle()
        // Dexter requests the permission through its own DexterActivity.
        assertEquals(DexterActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    private fun rate(screen: SettingActivity, smile: Int): Intent? {
        screen.requireViewById<View>(R.id.tvRate).performClick()
        // The looper is not idled here, so the click itself must show the dialog for
        // getLatestDialog to return it.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Picks a smile as a tap would, which runs the dialog's selection listener; the stub
        // accepts indexes 0 to 4 only.
        dialog.requireViewById<SmileRating>(R.id.emojiRatingBar).setSelectedSmile(smile)
        dialog.requireViewById<View>(R.id.btnFeedback).performClick()
        assertFalse(dialog.isShowing)
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun aGoodRatingOpensTheStorePageAndAPoorOneTheFeedbackMail() {
        val screen = open()
        // Index 4 is the best of the five smiles and index 0 the worst; both calls use the same
        // screen, and each reads its own dialog and intent.
        val store = rate(screen, 4)!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.contains("details?id=com.cyberia"))
        assertEquals(ComposeActivity::class.java.name, rate(screen, 0)!!.component!!.className)
    }
}
