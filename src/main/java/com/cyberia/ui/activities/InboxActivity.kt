package com.cyberia.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.core.view.GravityCompat
import androidx.viewpager2.widget.ViewPager2
import com.cyberia.BaseActivity
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.adapters.MyPagerAdapter
import com.cyberia.databinding.ActivityInboxBinding
import com.cyberia.models.IdWithPosition
import com.cyberia.msoft.fragments.ArchiveOutlookFragment
import com.cyberia.msoft.fragments.DraftsOutlookFragment
import com.cyberia.msoft.fragments.FlaggedOutlookFragment
import com.cyberia.msoft.fragments.OutlookInboxFragment
import com.cyberia.msoft.fragments.SentOutlookFragment
import com.cyberia.msoft.fragments.SpamOutlookFragment
import com.cyberia.msoft.fragments.TrashOutlookFragment
import com.cyberia.msoft.fragments.UnreadOutlookFragment
import com.cyberia.ui.fragments.AccountFragment
import com.cyberia.ui.fragments.AllMailFragment
import com.cyberia.ui.fragments.AttachmentFragment
import com.cyberia.ui.fragments.DraftsFragment
import com.cyberia.ui.fragments.FlaggedFragment
import com.cyberia.ui.fragments.InboxFragment
import com.cyberia.ui.fragments.SentFragment
import com.cyberia.ui.fragments.SpamFragment
import com.cyberia.ui.fragments.StarredFragment
import com.cyberia.ui.fragments.TrashFragment
import com.cyberia.ui.fragments.UnreadFragment
import com.cyberia.utils.MyPageTransformer
import com.cyberia.yahoo.fragments.YahooArchiveFragment
import com.cyberia.yahoo.fragments.YahooDraftsFragment
import com.cyberia.yahoo.fragments.YahooFlaggedFragment
import com.cyberia.yahoo.fragments.YahooInboxFragment
import com.cyberia.yahoo.fragments.YahooSentFragment
import com.cyberia.yahoo.fragments.YahooSpamFragment
import com.cyberia.yahoo.fragments.YahooTrashFragment
import com.cyberia.yahoo.fragments.YahooUnreadFragment
import dagger.hilt.android.AndroidEntryPoint

/**
 * The inbox screen: hosts every mail page (MyPagerAdapter's 27 pages) and opens on the page of
 * the saved platform; the drawer lists that platform's folders, the top bars follow the page,
 * and the selection bar follows what the list pages report through changeLayout.
 */
@AndroidEntryPoint(BaseActivity::class)
class InboxActivity : Hilt_InboxActivity() {
    lateinit var binding: ActivityInboxBinding
    lateinit var pagerAdapter: MyPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInboxBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pagerAdapter = MyPagerAdapter(
            this, AccountFragment(), InboxFragment(), UnreadFragment(), AttachmentFragment(),
            FlaggedFragment(), DraftsFragment(), SentFragment(), AllMailFragment(), TrashFragment(),
            SpamFragment(), StarredFragment(), OutlookInboxFragment(), UnreadOutlookFragment(),
            FlaggedOutlookFragment(), DraftsOutlookFragment(), SentOutlookFragment(),
            ArchiveOutlookFragment(), TrashOutlookFragment(), SpamOutlookFragment(),
            YahooInboxFragment(), YahooUnreadFragment(), YahooFlaggedFragment(), YahooDraftsFragment(),
            YahooSentFragment(), YahooArchiveFragment(), YahooTrashFragment(), YahooSpamFragment()
        )
        binding.fragmentContainer.apply {
            adapter = pagerAdapter
            // three providers' pages stand side by side: pages change only through the drawer
            isUserInputEnabled = false
            setPageTransformer(MyPageTransformer())
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) = showBars(position)
            })
        }
        initDrawer()
        binding.btnMenu.setOnClickListener { binding.drawerView.openDrawer(GravityCompat.START) }
        binding.btnAccMenu.setOnClickListener { binding.drawerView.openDrawer(GravityCompat.START) }
        binding.ivBack.setOnClickListener { leaveSelection() }
        binding.bottomNavigationView.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navAccounts -> showPage(ACCOUNT_PAGE)
                R.id.navSettings -> startActivity(Intent(this, SettingActivity::class.java))
                else -> showPage(firstPage())
            }
            item.itemId != R.id.navSettings
        }
        leaveSelection()
        showPage(firstPage())
    }

    /** Started again from inside itself (account switch, added account, back from settings). */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        recreate()
    }

    private fun firstPage(): Int = when (platform) {
        "Outlook" -> 11
        "Yahoo" -> 19
        else -> 0
    }

    /** The pages of the saved platform and their drawer titles, in pager order. */
    private fun folders(): List<Pair<Int, Int>> = when (platform) {
        "Outlook" -> listOf(
            11 to R.string.folder_inbox, 12 to R.string.folder_unread, 13 to R.string.folder_flagged,
            14 to R.string.folder_drafts, 15 to R.string.folder_sent, 16 to R.string.folder_archive,
            17 to R.string.folder_trash, 18 to R.string.folder_spam
        )
        "Yahoo" -> listOf(
            19 to R.string.folder_inbox, 20 to R.string.folder_unread, 21 to R.string.folder_flagged,
            22 to R.string.folder_drafts, 23 to R.string.folder_sent, 24 to R.string.folder_archive,
            25 to R.string.folder_trash, 26 to R.string.folder_spam
        )
        else -> listOf(
            0 to R.string.folder_inbox, 2 to R.string.folder_unread, 3 to R.string.folder_attachments,
            4 to R.string.folder_important, 5 to R.string.folder_drafts, 6 to R.string.folder_sent,
            7 to R.string.folder_all_mail, 8 to R.string.folder_trash, 9 to R.string.folder_spam,
            10 to R.string.folder_starred
        )
    } + (ACCOUNT_PAGE to R.string.accounts)

    private fun initDrawer() {
        val menu = binding.navigationView.menu
        folders().forEachIndexed { order, (page, title) -> menu.add(Menu.NONE, page, order, title) }
        menu.add(Menu.NONE, SETTINGS_ITEM, Menu.CATEGORY_SECONDARY, R.string.settings)
        binding.navigationView.setNavigationItemSelectedListener { item ->
            binding.drawerView.closeDrawer(GravityCompat.START)
            if (item.itemId == SETTINGS_ITEM) {
                startActivity(Intent(this, SettingActivity::class.java))
            } else {
                showPage(item.itemId)
            }
            true
        }
    }

    /** Moves to a page; a Gmail page gets its label word first, since its fragment loads MyApp.label. */
    fun showPage(position: Int) {
        GMAIL_LABELS[position]?.let { MyApp.label = it }
        leaveSelection()
        binding.fragmentContainer.setCurrentItem(position, false)
        showBars(position)
    }

    private fun showBars(position: Int) {
        binding.cvAccount.visibility = if (position == ACCOUNT_PAGE) View.VISIBLE else View.GONE
        binding.cvSearch.visibility = if (position == ACCOUNT_PAGE) View.GONE else View.VISIBLE
    }

    /**
     * Called by every list page on each select and deselect with the adapter's selected rows;
     * an empty list leaves selection mode.
     */
    fun changeLayout(list: ArrayList<IdWithPosition>, position: Int) {
        if (list.isEmpty()) {
            leaveSelection()
            return
        }
        binding.cvSelectAll.visibility = View.VISIBLE
        binding.cvSearch.visibility = View.GONE
        binding.bottomNavigationView.visibility = View.GONE
        binding.bottomMenuNavigation.visibility = View.VISIBLE
        binding.tvTotalMail.text = list.size.toString()
    }

    private fun leaveSelection() {
        MyApp.isSelectAllMode = false
        binding.cvSelectAll.visibility = View.GONE
        binding.bottomMenuNavigation.visibility = View.GONE
        binding.bottomNavigationView.visibility = View.VISIBLE
        showBars(binding.fragmentContainer.currentItem)
    }

    companion object {
        const val ACCOUNT_PAGE = 1
        private const val SETTINGS_ITEM = 100

        /** The label word of each Gmail page (the query maps of the Gmail helpers read these). */
        val GMAIL_LABELS = mapOf(
            0 to "inbox", 2 to "unread", 3 to "attachments", 4 to "flagged", 5 to "drafts",
            6 to "sent", 7 to "archive", 8 to "trash", 9 to "spam", 10 to "starred"
        )
    }
}
