/*
 * Reloads folder data with the saved access token after setting clear to false.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

internal fun SpamOutlookFragment.resetAndFetchFolder() {
    clear = false
    val token = SharePref.readString(
        mActivity,
        "MICROSOFT_ACCESS_TOKEN",
        ""
    )
    fetchFolderData(token)
}
