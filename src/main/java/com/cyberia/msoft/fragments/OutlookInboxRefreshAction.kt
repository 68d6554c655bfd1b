/*
 * Restarts the inbox fetch from the refresh listener with the saved token; the fragment's flags
 * decide the offset and the merge.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

class OutlookInboxRefreshAction(
    private val fragment: OutlookInboxFragment
) {
    suspend fun execute(){
        // If no token has been saved, an empty string is sent.
        fragment.fetchFolderData(
            SharePref.readString(
                fragment.activity,
                "MICROSOFT_ACCESS_TOKEN",
                ""
            )
        )
    }

}
