package com.cyberia.yahoo.fragments

/**
 * Page 22: Yahoo's Draft folder.
 */
class YahooDraftsFragment : YahooFolderFragment("Draft", "yahooDrafts")
