/*
 * Lists starred INBOX mails: the FlagTerm makes the base class search INBOX for messages with
 * FLAGGED set instead of reading them all. Every on* hook is forwarded unchanged to an extension
 * function of this package, which then carries out that list update.
 */
package com.cyberia.yahoo.fragments

import com.cyberia.yahoo.model.YahooMessageModel
import javax.mail.Flags
import javax.mail.search.FlagTerm

/**
 * Page 21: the INBOX mails with the \Flagged flag (starred). Its list updates are the extension
 * functions of this package.
 */
class YahooFlaggedFragment : YahooFolderFragment(
    YahooFolderFragment.INBOX, "yahooFlagged", FlagTerm(Flags(Flags.Flag.FLAGGED), true)
) {

    override suspend fun onMailDeleted(mId: String) {
        deleteYahooMailItem(mId)
    }

    /**
     * This page's folder is INBOX, so archiving copies the mail to Archive and expunges it from
     * INBOX.
     */
    override suspend fun onMailArchived(mId: String) {
        archiveYahooMailItem(mId)
    }

    override suspend fun onMailSpam(mId: String) {
        unmarkYahooMailNotJunk(mId)
    }

    override suspend fun onMailNotSpam(mId: String) {
        removeYahooMailItemFromSpam(mId)
    }

    override suspend fun onMailUnread(mId: String) {
        markYahooMailUnread(mId)
    }

    override suspend fun onMailStarred(mId: String) {
        starYahooMail(mId)
    }

    override suspend fun onMailAddedAtEnd() {
        notifyItemInsertedAtEnd()
    }

    override suspend fun onMailAddedAtTop() {
        onTopItemInserted()
    }

    override suspend fun onNoMail() {
        showEmptyState()
    }

    override suspend fun onRefreshMails() {
        reloadInitData()
    }

    override suspend fun onLoadMails() {
        loadInitData()
    }

    override suspend fun onMailSwiped(direction: Int, mail: YahooMessageModel) {
        handleSwipedMessage(direction, mail)
    }
}
