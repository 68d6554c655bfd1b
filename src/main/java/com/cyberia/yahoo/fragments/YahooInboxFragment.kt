package com.cyberia.yahoo.fragments

/**
 * Page 19: the Yahoo INBOX.
 */
class YahooInboxFragment : YahooFolderFragment(YahooFolderFragment.INBOX, "yahooInbox")
