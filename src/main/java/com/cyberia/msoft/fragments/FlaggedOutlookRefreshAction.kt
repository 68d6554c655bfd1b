/*
 * Re-fetches FlaggedOutlookFragment's folder data with the access token saved in preferences.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

class FlaggedOutlookRefreshAction(private val fragment: FlaggedOutlookFragment) {
    suspend operator fun invoke() {
        // Fetches with clear false, unlike LoadAccountTokenTask, which sets it true.
        fragment.clear = false
        // Returns only after fetchFolderData completes, since invoke suspends on it.
        fragment.fetchFolderData(
            SharePref.readString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", "")
        )
    }
}
