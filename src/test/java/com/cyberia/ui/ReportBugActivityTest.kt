/*
 * Fills ReportBugActivity's answer fields and spinner, presses submit and drains the looper. It
 * then compares how many events YandexMetrica has recorded against the count taken before the
 * screen opened. Counting relative to that starting size means each test sees only its own report,
 * whatever earlier tests recorded. A complete form sends exactly one "Report Bug" event and swaps
 * the form for the done animation. Missing or malformed answers send nothing.
 */
package com.cyberia.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.ui.activities.ReportBugActivity
import com.yandex.metrica.YandexMetrica
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class ReportBugActivityTest {
    private fun open() = Robolectric.buildActivity(ReportBugActivity::class.java).setup().get()

    /**
     * This extension sets text directly, so it fires the field's text watchers just as typing
     * would.
     */
    private fun ReportBugActivity.type(id: Int, text: String) = requireViewById<EditText>(id).setText(text)

    private fun ReportBugActivity.submit() {
        requireViewById<View>(R.id.submitForm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun visible(screen: ReportBugActivity, id: Int) = screen.requireViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun aCompleteFormIsReportedAndTheDoneViewShows() {
        val before = YandexMetrica.getReportedEvents().size
        val screen = open()
        screen.type(R.id.answer1, "Inbox does not refresh")
        screen.type(R.id.answer6, "Pull down on the inbox")
        // Index 2 is a real choice; the idle lets the spinner's posted selection callback run
        // before submit reads it.
        screen.requireViewById<Spinner>(R.id.answer5Spinner).setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        screen.submit()
        val events = YandexMetrica.getReportedEvents()
        assertEquals(before + 1, events.size)
        assertEquals("Report Bug", events.last().key)
        // The event value holds a single entry, whose "#id" map keys each answer by its localized
        // question string; answer1 is keyed by title_your_report and the spinner text by
        // question_4.
        val answers = (events.last().value.values.single() as Map<*, *>)["#id"] as Map<*, *>
        assertEquals("Inbox does not refresh", answers[screen.getString(R.string.title_your_report)])
        assertEquals(screen.resources.getStringArray(R.array.report_bug_array)[2], answers[screen.getString(R.string.question_4)])
        // On success the form is hidden and the animation view shown, so the user cannot submit
        // the same form twice.
        assertTrue(visible(screen, R.id.lottieAnimationView))
        assertEquals(View.GONE, screen.requireViewById<View>(R.id.formLayout).visibility)
    }

    @Test
    fun missingRequiredAnswersAreMarkedAndNothingIsSent() {
        val before = YandexMetrica.getReportedEvents().size
        val screen = open()
        // An empty submit marks answer1, the spinner answer and answer6 as required, and sends no
        // event.
        screen.submit()
        assertTrue(visible(screen, R.id.error1))
        assertTrue(visible(screen, R.id.error5))
        assertTrue(visible(screen, R.id.error6))
        assertEquals(before, YandexMetrica.getReportedEvents().size)
        // typing into a marked field clears its mark
        screen.type(R.id.answer1, "Crash")
        assertEquals(View.GONE, screen.requireViewById<View>(R.id.error1).visibility)
    }

    @Test
    fun anAnswerStartingWithASpecialCharacterIsRefused() {
        val before = YandexMetrica.getReportedEvents().size
        val screen = open()
        // Every required answer is filled, so only the leading "#" triggers the refusal toast, and
        // the event count stays unchanged.
        screen.type(R.id.answer1, "#crash")
        screen.type(R.id.answer6, "Open the app")
        screen.requireViewById<Spinner>(R.id.answer5Spinner).setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        screen.submit()
        assertEquals(screen.getString(R.string.first_character_not_be_special_character), ShadowToast.getTextOfLatestToast())
        assertEquals(before, YandexMetrica.getReportedEvents().size)
    }
}
