/*
 * Re-fetches ArchiveOutlookFragment's folder with the access token saved in preferences.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

/**
 * Reloads the folder data on pull-to-refresh
 */
class ArchiveOutlookRefreshAction(
    private val fragment: ArchiveOutlookFragment
) {
    
    suspend operator fun invoke() {
        // clear is set false here, while the token reload sets it true before fetching.
        fragment.clear = false
        // invoke suspends until fetchFolderData returns.
        fragment.fetchFolderData(SharePref.readString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", ""))
    }
}
