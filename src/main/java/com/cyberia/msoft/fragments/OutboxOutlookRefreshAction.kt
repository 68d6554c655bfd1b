/*
 * Re-fetches the outbox folder data with the saved access token when a refresh is asked for;
 * unlike the load-more action, it leaves the adapter's loading state alone.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

internal class OutboxOutlookRefreshAction(
    private val fragment: OutboxOutlookFragment
) {
    /**
     * The token is read on each run, so a newly saved token is used.
     */
    suspend fun execute() {
        fragment.fetchFolderData(
            SharePref.readString(
                fragment.activityContext,
                "MICROSOFT_ACCESS_TOKEN",
                ""
            )
        )
    }
}
