/*
 * Drives the intro pager and the language screen by clicking views, then reads where each screen
 * went from Robolectric's record of started activities. The FROM_INTRO extra links the two
 * screens: the intro sets it when it hands over, and the language screen uses it to choose its
 * route. With the flag, the language screen goes on to ExistingMailActivity and back leaves the
 * app; without it, the screen returns to SettingActivity. A language choice is checked through the
 * saved "language" and "language_name" prefs and the locale of the screen's configuration.
 */
package com.cyberia.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.ui.activities.ExistingMailActivity
import com.cyberia.ui.activities.IntroActivity
import com.cyberia.ui.activities.SelectLanguageActivity
import com.cyberia.ui.activities.SettingActivity
import com.cyberia.utils.FROM_INTRO
import com.cyberia.utils.SharePref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class IntroAndLanguageTest {
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * The click runs listeners synchronously, but pager moves and navigation can post work, so the
     * looper is drained before any assert.
     */
    private fun tap(activity: android.app.Activity, id: Int) {
        activity.requireViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun nextPagesThroughTheIntroThenOpensTheLanguageChoice() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val pager = intro.requireViewById<ViewPager2>(R.id.viewPager)
        // There are three pages: the first two Next taps move to pages 1 and 2, and the third tap,
        // on the last page, leaves instead of paging.
        assertEquals(3, pager.adapter!!.itemCount)
        tap(intro, R.id.btnNext)
        assertEquals(1, pager.currentItem)
        assertEquals("Manage Emails", intro.requireViewById<TextView>(R.id.tvTitle).text.toString())
        tap(intro, R.id.btnNext)
        assertEquals("Large Files", intro.requireViewById<TextView>(R.id.tvTitle).text.toString())
        tap(intro, R.id.btnNext)
        // nextStartedActivity pops the recorded intent; the intro must pass FROM_INTRO true and
        // also finish, so back cannot return to it.
        val next = shadowOf(intro).nextStartedActivity
        assertEquals(SelectLanguageActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(FROM_INTRO, false))
        assertTrue(intro.isFinishing)
    }

    @Test
    fun skipOpensTheLanguageChoice() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        tap(intro, R.id.btnSkip)
        val next = shadowOf(intro).nextStartedActivity
        assertEquals(SelectLanguageActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(FROM_INTRO, false))
    }

    @Test
    fun aConfirmedLanguageIsSavedAppliedAndTheIntroPathGoesOnToTheSavedAccounts() {
        val intent = Intent(app, SelectLanguageActivity::class.java).putExtra(FROM_INTRO, true)
        val screen = Robolectric.buildActivity(SelectLanguageActivity::class.java, intent).setup().get()
        // Selecting the radio button alone saves nothing; only ivNext writes the code and name and
        // applies the locale checked below.
        tap(screen, R.id.rbFrance)
        tap(screen, R.id.ivNext)
        assertEquals("fr", SharePref.readString(app, "language", "en"))
        assertEquals("France", SharePref.readString(app, "language_name", ""))
        assertEquals("fr", screen.resources.configuration.locales[0].language)
        assertEquals(ExistingMailActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun fromSettingsTheChoiceReturnsToSettings() {
        // Built with no FROM_INTRO extra, the screen takes the settings path.
        val screen = Robolectric.buildActivity(SelectLanguageActivity::class.java).setup().get()
        tap(screen, R.id.rbDeutsch)
        tap(screen, R.id.ivNext)
        assertEquals("de", SharePref.readString(app, "language", "en"))
        assertEquals(SettingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun nextWithoutTappingALanguageKeepsTheSavedOne() {
        // The prefs are seeded with a non-default pair, so Next with no selection must leave "fr"
        // and "France" instead of falling back to "en".
        SharePref.saveString(app, "language", "fr")
        SharePref.saveString(app, "language_name", "France")
        val screen = Robolectric.buildActivity(SelectLanguageActivity::class.java).setup().get()
        tap(screen, R.id.ivNext)
        assertEquals("fr", SharePref.readString(app, "language", "en"))
        assertEquals("France", SharePref.readString(app, "language_name", ""))
    }

    @Test
    fun backOnTheIntroPathLeavesTheApp() {
        val intent = Intent(app, SelectLanguageActivity::class.java).putExtra(FROM_INTRO, true)
        val screen = Robolectric.buildActivity(SelectLanguageActivity::class.java, intent).setup().get()
        // On the intro path, back finishes the screen and starts nothing, because the intro itself
        // has already finished.
        screen.onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.isFinishing)
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }
}
