package com.cyberia.yahoo.fragments

/**
 * Page 23: Yahoo's Sent folder.
 */
class YahooSentFragment : YahooFolderFragment("Sent", "yahooSent")
