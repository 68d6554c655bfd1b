/*
 * Hosts the mail pages of three providers in one ViewPager2 and keeps the shared bars around them
 * in step. Pages change only through showPage, called from the drawer and the bottom tabs; it sets
 * a Gmail page's label, leaves selection mode and moves the pager. List pages report their
 * selected rows through changeLayout. The bottom bar and the More popup then call the current
 * page's own methods, found by name through reflection via BATCH_ACTIONS; Yahoo pages instead get
 * typed suspend calls. EmailActivity's results come back through MyApp.onBack and are run the same
 * way in onResume.
 */
package com.cyberia.ui.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.view.GravityCompat
import androidx.core.view.forEach
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cyberia.BaseActivity
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.adapters.MyPagerAdapter
import com.cyberia.databinding.ActivityInboxBinding
import com.cyberia.databinding.MoreMenuBinding
import com.cyberia.interfaces.SearchListener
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
import com.cyberia.yahoo.fragments.YahooFolderFragment
import com.cyberia.yahoo.fragments.YahooInboxFragment
import com.cyberia.yahoo.fragments.YahooSentFragment
import com.cyberia.yahoo.fragments.YahooSpamFragment
import com.cyberia.yahoo.fragments.YahooTrashFragment
import com.cyberia.yahoo.fragments.YahooUnreadFragment
import dagger.hilt.android.AndroidEntryPoint
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The inbox screen: hosts every mail page (MyPagerAdapter's 27 pages) and opens on the page of
 * the saved platform; the drawer lists that platform's folders, the top bars follow the page,
 * and the selection bar follows what the list pages report through changeLayout.
 */
@AndroidEntryPoint(BaseActivity::class)
class InboxActivity : Hilt_InboxActivity() {
    lateinit var binding: ActivityInboxBinding
    lateinit var pagerAdapter: MyPagerAdapter

    // The current page adapter's own list of selected rows, as changeLayout last got it.
    private var selected = ArrayList<IdWithPosition>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInboxBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The pages as firstPage and folders number them: Gmail's inbox at 0 and its other folders
        // at 2-10, accounts at 1, Outlook 11-18, Yahoo 19-26.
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
                // Keeps the account and search bars right for whatever page the pager settles on.
                override fun onPageSelected(position: Int) = showBars(position)
            })
        }
        initDrawer()
        binding.btnMenu.setOnClickListener { binding.drawerView.openDrawer(GravityCompat.START) }
        binding.btnAccMenu.setOnClickListener { binding.drawerView.openDrawer(GravityCompat.START) }
        binding.ivSearch.setOnClickListener { startActivity(Intent(this, SearchActivity::class.java)) }
        binding.btnAccSearch.setOnClickListener { startActivity(Intent(this, SearchActivity::class.java)) }
        binding.ivBack.setOnClickListener { leaveSelection() }
        // Select-all calls the current page's markAllMail with the checkbox state if it has such a
        // method; on a page without one the tick changes nothing else.
        binding.cbCheck.setOnClickListener {
            val page = currentPage()
            pageMethod(page, listOf("markAllMail"))?.invoke(page, binding.cbCheck.isChecked)
        }
        // Search text goes to the current page only when it implements SearchListener.
        binding.edtMail.doAfterTextChanged { (currentPage() as? SearchListener)?.onSearch(it.toString()) }
        // Returning false leaves the bar's checked item unchanged. The reselect listener covers
        // taps on the item that stays checked, so every tap runs its action.
        binding.bottomMenuNavigation.setOnItemSelectedListener { runBatch(it.itemId); false }
        binding.bottomMenuNavigation.setOnItemReselectedListener { runBatch(it.itemId) }
        // Settings opens its own screen and returns false so its tab is not highlighted; any item
        // other than accounts and settings opens the platform's first page.
        binding.bottomNavigationView.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navAccounts -> showPage(ACCOUNT_PAGE)
                R.id.navSettings -> startActivity(Intent(this, SettingActivity::class.java))
                else -> showPage(firstPage())
            }
            item.itemId != R.id.navSettings
        }
        // leaveSelection runs first so the bars start in list mode before the first page is shown.
        leaveSelection()
        showPage(firstPage())
    }

    /**
     * Started again from inside itself (account switch, added account, back from settings): a new
     * screen, since a recreated one would restore the pager on the page it left, loaded with MyApp.label.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        finish()
        startActivity(intent)
    }

    /** EmailActivity's hand-off for a mail of this list; Yahoo pages take 31-33 themselves. */
    override fun onResume() {
        super.onResume()
        // HAND_OFF turns the code EmailActivity left in MyApp.onBack into a bar item; an unlisted
        // code returns here without resetting onBack. A known code is cleared to 0 before acting,
        // so the next resume does not run it again.
        val item = HAND_OFF[MyApp.onBack] ?: return
        MyApp.onBack = 0
        // only a mail this list shows (a mail opened from search is not in it)
        val adapter = currentPage()?.view?.findViewById<RecyclerView>(R.id.rvView)?.adapter
        // The adapter type differs by page, so knowId is looked up by name. Without it every mail
        // in onBackList is kept; with it, only mails whose id it does not answer with -1.
        val knowId = adapter?.javaClass?.methods?.firstOrNull { it.name == "knowId" }
        runAction(item, MyApp.onBackList.filter { knowId?.invoke(adapter, it.mId.toString()) != -1 })
        MyApp.onBackList.clear()
    }

    /**
     * Any platform other than Outlook or Yahoo, including none, opens Gmail's inbox at 0.
     */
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

    /**
     * Drawer item ids are page positions, so a tap hands item.itemId straight to showPage.
     * Settings has id 100, outside the page range 0-26, and opens SettingActivity instead.
     */
    private fun initDrawer() {
        val menu = binding.navigationView.menu
        // The order argument is the index in folders(), so the drawer lists folders in pager order
        // with Accounts last.
        folders().forEachIndexed { order, (page, title) -> menu.add(Menu.NONE, page, order, title) }
        // Passing CATEGORY_SECONDARY as the order sorts Settings after every folder item.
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
        // Outlook, Yahoo and account pages have no entry in GMAIL_LABELS, so MyApp.label keeps its
        // last value for them.
        GMAIL_LABELS[position]?.let { MyApp.label = it }
        leaveSelection()
        // false jumps straight to the page instead of scrolling through the pages in between.
        binding.fragmentContainer.setCurrentItem(position, false)
        showBars(position)
    }

    private fun showBars(position: Int) {
        // The account page shows only the account bar, every other page only the search bar.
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
        selected = list
        val page = currentPage()
        // An item shows on a Yahoo page when it is in YAHOO_ACTIONS, on any page when it is More,
        // and otherwise only when the page has a method named for it in BATCH_ACTIONS. For
        // example, menuBlock shows only on a page with a public blockEmail method.
        binding.bottomMenuNavigation.menu.forEach { item ->
            item.isVisible = page is YahooFolderFragment && item.itemId in YAHOO_ACTIONS ||
                item.itemId == R.id.menuMore || pageMethod(page, BATCH_ACTIONS[item.itemId]) != null
        }
    }

    /** ViewPager2 tags each page it adds with "f" and the page's position. */
    private fun currentPage(): Fragment? =
        supportFragmentManager.findFragmentByTag("f${binding.fragmentContainer.currentItem}")

    /**
     * Looks through the page's public methods, inherited ones included, for the first whose name
     * is in names, whatever its parameters; a null page or null names gives null.
     */
    private fun pageMethod(page: Fragment?, names: List<String>?): Method? =
        page?.javaClass?.methods?.firstOrNull { names.orEmpty().contains(it.name) }

    /** A bar item: its action on every selected mail, then selection ends; More opens more_menu. */
    private fun runBatch(item: Int) {
        if (item == R.id.menuMore) {
            showMoreMenu()
            return
        }
        // A copy is passed because leaveSelection, called next, clears selected while the Yahoo
        // actions may still be iterating in their coroutine.
        runAction(item, ArrayList(selected))
        leaveSelection()
    }

    private fun showMoreMenu() {
        val moreBinding = MoreMenuBinding.inflate(layoutInflater)
        // Focusable, so a tap outside closes the popup.
        val popupWindow = PopupWindow(
            moreBinding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        val page = currentPage()
        // Flag, pin and spam follow the same visibility rule as the bar items. Their view ids are
        // also keys of BATCH_ACTIONS and YAHOO_ACTIONS, so runBatch can take them as item ids.
        listOf(moreBinding.tvFlag, moreBinding.tvPin, moreBinding.tvSpam).forEach { view ->
            view.visibility = if (page is YahooFolderFragment && view.id in YAHOO_ACTIONS ||
                pageMethod(page, BATCH_ACTIONS[view.id]) != null) View.VISIBLE else View.GONE
            view.setOnClickListener {
                popupWindow.dismiss()
                runBatch(view.id)
            }
        }
        popupWindow.showAsDropDown(binding.bottomMenuNavigation)
    }

    /** Runs the current page's action for a bar item on each mail; MyApp.unReadCount starts again. */
    private fun runAction(item: Int, mails: List<IdWithPosition>) {
        MyApp.unReadCount = 0
        val page = currentPage()
        if (page is YahooFolderFragment) {
            // The Yahoo calls are suspend functions, run one mail after another in a single IO
            // coroutine.
            CoroutineScope(Dispatchers.IO).launch { mails.forEach { page.runAction(item, it.mId.toString()) } }
            return
        }
        // A page without a method for the item does nothing.
        val method = pageMethod(page, BATCH_ACTIONS[item]) ?: return
        mails.forEach {
            // With 3 mails and a two-argument method other than markAsSpam, each call gets the
            // mail's id and 3; markAsSpam gets the id and that mail's position.
            when (method.parameterCount) {
                1 -> method.invoke(page, it.mId)
                // markAsSpam takes the row's position, the others the number of mails
                else -> method.invoke(page, it.mId, if (method.name == "markAsSpam") it.position else mails.size)
            }
        }
    }

    /**
     * Only the five YAHOO_ACTIONS items have a case; any other item does nothing on a Yahoo page.
     */
    private suspend fun YahooFolderFragment.runAction(item: Int, mId: String) {
        when (item) {
            R.id.menuDelete -> deleteYahooMails(mId)
            R.id.menuArchive -> moveYahooMailToArchive(mId)
            R.id.menuUnread -> markAsUnreadYahooMail(mId)
            R.id.tvFlag -> markAsStarYahooMail(mId)
            // on the spam page, spam takes the mail back to the inbox
            R.id.tvSpam -> if (this is YahooSpamFragment) moveYahooMailToInbox(mId) else moveYahooMailToSpam(mId)
        }
    }

    /**
     * Ends selection mode: clears select-all, the checkbox and the shared selection, and redraws
     * the current list. It then puts back the normal bottom tabs and the bar for the current page.
     */
    private fun leaveSelection() {
        MyApp.isSelectAllMode = false
        selected.clear()
        binding.cbCheck.isChecked = false
        currentPage()?.view?.findViewById<RecyclerView>(R.id.rvView)?.adapter?.notifyDataSetChanged()
        binding.cvSelectAll.visibility = View.GONE
        binding.bottomMenuNavigation.visibility = View.GONE
        binding.bottomNavigationView.visibility = View.VISIBLE
        showBars(binding.fragmentContainer.currentItem)
    }

    companion object {
        /**
         * Position 1 is why Gmail's folders run 0 and then 2-10.
         */
        const val ACCOUNT_PAGE = 1
        /**
         * Kept outside page positions 0-26 so the drawer's settings item cannot be taken for a
         * page.
         */
        private const val SETTINGS_ITEM = 100

        /** The page methods behind each bar item: Gmail's, then Outlook's. */
        private val BATCH_ACTIONS = mapOf(
            R.id.menuDelete to listOf("deleteMessage", "deleteOutlookMessage"),
            R.id.menuArchive to listOf("archiveMessage", "archiveOutlookMessage"),
            R.id.menuUnread to listOf("moveToUnread", "moveToUnreadMessage"),
            R.id.menuBlock to listOf("blockEmail"),
            R.id.tvFlag to listOf("markAsImportant", "changeFlagStatus"),
            R.id.tvPin to listOf("markAsPinned"),
            R.id.tvSpam to listOf("markAsSpam", "spamOutlookMessage")
        )
        /**
         * The items the Yahoo runAction handles; on Yahoo pages these show instead of a method
         * lookup.
         */
        private val YAHOO_ACTIONS = setOf(R.id.menuDelete, R.id.menuArchive, R.id.menuUnread, R.id.tvFlag, R.id.tvSpam)

        /** MyApp.onBack from EmailActivity: 1 delete, 2 archive, 3 block, 4 spam; 21-23 Outlook's. */
        private val HAND_OFF = mapOf(
            1 to R.id.menuDelete, 2 to R.id.menuArchive, 3 to R.id.menuBlock, 4 to R.id.tvSpam,
            21 to R.id.menuDelete, 22 to R.id.menuArchive, 23 to R.id.tvSpam
        )

        /** The label word of each Gmail page (the query maps of the Gmail helpers read these). */
        val GMAIL_LABELS = mapOf(
            0 to "inbox", 2 to "unread", 3 to "attachments", 4 to "flagged", 5 to "drafts",
            6 to "sent", 7 to "archive", 8 to "trash", 9 to "spam", 10 to "starred"
        )
    }
}
