/*
 * Fetches the next page for the outbox list with the saved access token, then switches the
 * adapter's loading state off; the scroll listener launches it on the main dispatcher.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

internal class OutboxOutlookLoadMoreAction(
    private val fragment: OutboxOutlookFragment
) {
    suspend fun execute() {
        fragment.fetchFolderData(
            SharePref.readString(
                fragment.activityContext,
                "MICROSOFT_ACCESS_TOKEN",
                ""
            )
        )
        // Runs only after fetchFolderData returns; if it throws, the loading indicator stays on.
        fragment.mAdapter.setLoading(false)
    }
}
