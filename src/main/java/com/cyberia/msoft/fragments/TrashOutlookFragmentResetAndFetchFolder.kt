/*
 * Fetches the trash folder again with the saved access token, marking the load as a plain fetch
 * rather than a token reload.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

fun TrashOutlookFragment.resetAndFetchFolder() {
        // Sets clear to false before fetching. The token reload path sets it to true instead.
        clear = false
        fetchFolderData(
                SharePref.readString(
                        activity,
                        "MICROSOFT_ACCESS_TOKEN", ""
                )
        )
    }
