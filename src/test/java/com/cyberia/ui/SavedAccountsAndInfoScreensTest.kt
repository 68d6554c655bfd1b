/*
 * Covers ExistingMailActivity, the web policy pages and the about screen, all under Robolectric
 * with MyApp as the application. The saved-accounts test seeds MAIL_LIST and reads back the prefs
 * the screen rewrites on opening. It finds the offline notice by walking every TextView in the
 * window, because a snackbar is not in the activity's own layout. The link test clicks the
 * ClickableSpans of the terms and disclosure texts in reading order. WebActivity is then checked
 * for each is_from value against the header and URL it loads.
 */
package com.cyberia.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.ui.activities.AboutUsActivity
import com.cyberia.ui.activities.AddAccountActivity
import com.cyberia.ui.activities.ExistingMailActivity
import com.cyberia.ui.activities.WebActivity
import com.cyberia.utils.MAIL_LIST
import com.cyberia.utils.SharePref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class SavedAccountsAndInfoScreensTest {
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Recurses depth-first, collecting the text of every TextView under the view, so text added
     * anywhere in the window, such as a snackbar, can be found.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun savedAccountsAreListedAndTheFirstRunFlagIsCleared() {
        // Material's SnackbarManager is one per JVM: a snackbar an earlier test left showing would queue this one
        Class.forName("com.google.android.material.snackbar.SnackbarManager").let { manager ->
            val instance = manager.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
            // getInstance is static, so it is invoked with null; clearing both slots makes this
            // screen's snackbar become current instead of waiting behind an earlier one.
            listOf("currentSnackbar", "nextSnackbar").forEach { manager.getDeclaredField(it).apply { isAccessible = true }.set(instance, null) }
        }
        SharePref.saveString(app, MAIL_LIST, """["ann.tester@gmail.com","dana.tester@yahoo.com"]""")
        val screen = Robolectric.buildActivity(ExistingMailActivity::class.java).setup().get()
        // The two addresses in MAIL_LIST become two rows, and the first one is saved as
        // accountName.
        assertEquals(2, screen.requireViewById<RecyclerView>(R.id.rvView).adapter!!.itemCount)
        // Reading with a default of true means false can only come from the screen having written
        // the flag.
        assertFalse(SharePref.readBoolean(app, "first_time", true))
        assertEquals("ann.tester@gmail.com", SharePref.readString(app, "accountName", ""))
        // the device has no connection under the test: the notice says so
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(screen.window.decorView).contains("No Internet available"))
        screen.requireViewById<View>(R.id.btnAddAccount).performClick()
        assertEquals(AddAccountActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun theTermsPrivacyAndDisclosureLinksOpenTheirWebPages() {
        val screen = Robolectric.buildActivity(ExistingMailActivity::class.java).setup().get()
        val term = screen.requireViewById<TextView>(R.id.tvTerm)
        val disclosure = screen.requireViewById<TextView>(R.id.tv_discloser)
        // The terms spans are sorted by start offset so the clicks follow reading order, and the
        // single disclosure span is appended last.
        val links = (term.text as Spanned).let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).sortedBy { s.getSpanStart(it) } } +
            (disclosure.text as Spanned).let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).toList() }
        val opened = links.map { link ->
            link.onClick(term)
            shadowOf(screen).nextStartedActivity.getIntExtra("is_from", -1)
        }
        // Expected order: the first terms link opens is_from 1 (terms), the second opens 0
        // (privacy), and the disclosure opens 2 (user data policy), matching the mapping checked
        // in the next test.
        assertEquals(listOf(1, 0, 2), opened)
    }

    @Test
    fun theWebPageShowsTheChosenPolicyAndBackCloses() {
        // For each is_from value, builds WebActivity, records its header and the URL the WebView
        // shadow last loaded, then checks that back finishes the screen.
        val urls = listOf(0, 1, 2).map { from ->
            val intent = Intent(app, WebActivity::class.java).putExtra("is_from", from)
            val page = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
            val header = page.requireViewById<TextView>(R.id.tvHeader).text.toString()
            val url = shadowOf(page.requireViewById<WebView>(R.id.webView)).lastLoadedUrl
            page.requireViewById<View>(R.id.ivBack).performClick()
            assertTrue(page.isFinishing)
            header to url
        }
        // The privacy header is compared with the string resource, while the other two headers are
        // compared with literal English text.
        assertEquals(app.getString(R.string.privacy_policy), urls[0].first)
        assertTrue(urls[0].second.contains("Privacy-Policy"))
        assertEquals("Terms of Service", urls[1].first)
        assertTrue(urls[1].second.contains("Terms-of-Service"))
        assertEquals("User Data Policy", urls[2].first)
        assertTrue(urls[2].second.contains("api-services-user-data-policy"))
    }

    @Test
    fun aboutUsBackCloses() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        about.requireViewById<View>(R.id.ivBack).performClick()
        assertTrue(about.isFinishing)
    }
}
