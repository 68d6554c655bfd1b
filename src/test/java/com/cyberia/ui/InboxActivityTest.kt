package com.cyberia.ui

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.models.IdWithPosition
import com.cyberia.standin.StandInServers
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.utils.SharePref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class InboxActivityTest {
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServers() = StandInServers.start()

    @After
    fun stopServers() = StandInServers.stop()

    private fun openFor(platform: String, account: String): InboxActivity {
        SharePref.saveString(app, "PLATFORM", platform)
        SharePref.saveString(app, "accountName", account)
        val inbox = Robolectric.buildActivity(InboxActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return inbox
    }

    private fun page(inbox: InboxActivity) = inbox.requireViewById<ViewPager2>(R.id.fragmentContainer).currentItem

    @Test
    fun itOpensOnThePageOfTheSavedPlatform() {
        MyApp.label = "outlookInbox"
        assertEquals(0, page(openFor("Google", "ann.tester@gmail.com")))
        assertEquals("inbox", MyApp.label)
        assertEquals(11, page(openFor("Outlook", "carl.tester@outlook.com")))
        assertEquals(19, page(openFor("Yahoo", "dana.tester@yahoo.com")))
    }

    @Test
    fun theSelectionBarShowsTheCountAndLeavesWhenEmptied() {
        val inbox = openFor("Google", "ann.tester@gmail.com")
        val selectBar = inbox.requireViewById<View>(R.id.cvSelectAll)
        inbox.changeLayout(arrayListOf(IdWithPosition(0, "a"), IdWithPosition(1, "b")), position = 1)
        assertEquals(View.VISIBLE, selectBar.visibility)
        assertEquals("2", inbox.binding.tvTotalMail.text.toString())
        inbox.changeLayout(arrayListOf(), position = 1)
        assertEquals(View.GONE, selectBar.visibility)
        assertEquals(View.VISIBLE, inbox.requireViewById<View>(R.id.cvSearch).visibility)
    }
}
