package com.cyberia.yahoo.fragments

import javax.mail.Flags
import javax.mail.search.FlagTerm

/**
 * Page 20: the INBOX mails without the \Seen flag.
 */
class YahooUnreadFragment : YahooFolderFragment(YahooFolderFragment.INBOX, "yahooUnread", FlagTerm(Flags(Flags.Flag.SEEN), false))
