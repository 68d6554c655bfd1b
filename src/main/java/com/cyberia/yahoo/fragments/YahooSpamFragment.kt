package com.cyberia.yahoo.fragments

/**
 * Page 26: Yahoo's spam folder, Bulk.
 */
class YahooSpamFragment : YahooFolderFragment(YahooFolderFragment.SPAM, "yahooSpam")
