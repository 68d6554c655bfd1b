package com.cyberia.yahoo.fragments

/**
 * Page 25: Yahoo's Trash folder; deleting here removes the mail for good.
 */
class YahooTrashFragment : YahooFolderFragment(YahooFolderFragment.TRASH, "yahooTrash")
