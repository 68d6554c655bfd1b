/*
 * Feeds a ViewPager2 with 27 fixed pages and maps each position to one of the fragment instances
 * passed to the constructor. The pages fall into three groups by package: 0 to 10 come from
 * ui.fragments, 11 to 18 from msoft.fragments and 19 to 26 from yahoo.fragments. No fragment is
 * built here. createFragment only returns the instance held for that position, so the caller must
 * construct all 27 before creating the adapter.
 */
package com.cyberia.adapters

import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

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
import com.cyberia.yahoo.fragments.YahooArchiveFragment
import com.cyberia.yahoo.fragments.YahooDraftsFragment
import com.cyberia.yahoo.fragments.YahooFlaggedFragment
import com.cyberia.yahoo.fragments.YahooInboxFragment
import com.cyberia.yahoo.fragments.YahooSentFragment
import com.cyberia.yahoo.fragments.YahooSpamFragment
import com.cyberia.yahoo.fragments.YahooTrashFragment
import com.cyberia.yahoo.fragments.YahooUnreadFragment

/**
 * Each fragment is a public val, so other code can reach a page's instance through the adapter.
 */
class MyPagerAdapter(
    fragmentActivity: FragmentActivity,
    val accountFragment: AccountFragment,
    val inboxFragment: InboxFragment,
    val unreadFragment: UnreadFragment,
    val attachmentFragment: AttachmentFragment,
    val flaggedFragment: FlaggedFragment,
    val draftFragment: DraftsFragment,
    val sentFragment: SentFragment,
    val allMailFragment: AllMailFragment,
    val trashFragment: TrashFragment,
    val spamFragment: SpamFragment,
    val starFragment: StarredFragment,
    val outlookInboxFragment: OutlookInboxFragment,
    val outlookUnreadFragment: UnreadOutlookFragment,
    val outlookFlaggedFragment: FlaggedOutlookFragment,
    val outlookDraftsFragment: DraftsOutlookFragment,
    val outlookSentFragment: SentOutlookFragment,
    val outlookArchiveFragment: ArchiveOutlookFragment,
    val outlookTrashFragment: TrashOutlookFragment,
    val outlookSpamFragment: SpamOutlookFragment,
    val yahooInboxFragment: YahooInboxFragment,
    val yahooUnreadFragment: YahooUnreadFragment,
    val yahooFlaggedFragment: YahooFlaggedFragment,
    val yahooDraftsFragment: YahooDraftsFragment,
    val yahooSentFragment: YahooSentFragment,
    val yahooArchiveFragment: YahooArchiveFragment,
    val yahooTrashFragment: YahooTrashFragment,
    val yahooSpamFragment: YahooSpamFragment
) : FragmentStateAdapter(fragmentActivity) {

    /**
     * This count must equal the number of branches in createFragment. A count of 27 means
     * positions 0 to 26, and raising it without adding a branch sends the pager into the throwing
     * else.
     */
    override fun getItemCount(): Int = 27

    override fun createFragment(position: Int): Fragment {
        // Logs each page creation at error level under the tag TAG. The pager asks for pages
        // lazily, so the log shows which positions were actually requested.
        Log.e("TAG", "createFragment: $position")
        // Page order is fixed here, not by constructor order: inbox is page 0 and the account page
        // is 1, though accountFragment is passed first. Any position outside 0 to 26 throws.
        return when (position) {
            // Positions 0 to 10 are the ui.fragments pages, with allMailFragment at 7 and
            // starFragment at 10. Anything that selects these pages must use the same numbers.
            0 -> inboxFragment
            1 -> accountFragment
            2 -> unreadFragment
            3 -> attachmentFragment
            4 -> flaggedFragment
            5 -> draftFragment
            6 -> sentFragment
            7 -> allMailFragment
            8 -> trashFragment
            9 -> spamFragment
            10 -> starFragment
            // Positions 11 to 18 are the msoft pages, in the order inbox, unread, flagged, drafts,
            // sent, archive, trash, spam.
            11 -> outlookInboxFragment
            12 -> outlookUnreadFragment
            13 -> outlookFlaggedFragment
            14 -> outlookDraftsFragment
            15 -> outlookSentFragment
            16 -> outlookArchiveFragment
            17 -> outlookTrashFragment
            18 -> outlookSpamFragment
            // Positions 19 to 26 repeat the same eight-page order for the yahoo fragments. Each
            // yahoo page sits 8 places after its msoft counterpart: spam is 18 for msoft and 26
            // for yahoo.
            19 -> yahooInboxFragment
            20 -> yahooUnreadFragment
            21 -> yahooFlaggedFragment
            22 -> yahooDraftsFragment
            23 -> yahooSentFragment
            24 -> yahooArchiveFragment
            25 -> yahooTrashFragment
            26 -> yahooSpamFragment
            else -> throw IllegalArgumentException("Invalid position: $position")
        }
    }
}
