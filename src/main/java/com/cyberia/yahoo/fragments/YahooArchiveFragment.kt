/*
 * Overrides every on* hook of YahooFolderFragment with an action object built from this fragment
 * and the event's arguments and run at once, suspending like the hook; the base class decides when
 * each hook runs and on which thread.
 */
package com.cyberia.yahoo.fragments

import com.cyberia.yahoo.model.YahooMessageModel

/**
 * Page 24: Yahoo's Archive folder. Its list updates are the *Action helpers of this package.
 */
class YahooArchiveFragment : YahooFolderFragment(YahooFolderFragment.ARCHIVE, "yahooArchive") {

    override suspend fun onMailDeleted(mId: String) {
        DeleteYahooMailAction(this, mId).run()
    }

    /**
     * Not reached by archiving from this page: moveYahooMail refuses a move into the page's own
     * folder, so showChange only redraws the rows.
     */
    override suspend fun onMailArchived(mId: String) {
        MoveToArchiveAction(this, mId).run()
    }

    override suspend fun onMailSpam(mId: String) {
        MoveToSpamAction(this, mId).run()
    }

    override suspend fun onMailNotSpam(mId: String) {
        RemoveFromInboxAction(this, mId).run()
    }

    override suspend fun onMailUnread(mId: String) {
        MarkAsUnreadAction(this, mId).run()
    }

    override suspend fun onMailStarred(mId: String) {
        StarYahooEmailAction(this, mId).run()
    }

    override suspend fun onMailAddedAtEnd() {
        NotifyInboxInsertedAction(this).run()
    }

    override suspend fun onMailAddedAtTop() {
        RefreshInsertAction(this).run()
    }

    override suspend fun onNoMail() {
        ShowEmptyStateAction(this).run()
    }

    override suspend fun onRefreshMails() {
        InitDataRefreshAction(this).run()
    }

    override suspend fun onLoadMails() {
        InitDataLoadAction(this).run()
    }

    override suspend fun onMailSwiped(direction: Int, mail: YahooMessageModel) {
        SwipeMailAction(direction, this, mail).run()
    }
}
