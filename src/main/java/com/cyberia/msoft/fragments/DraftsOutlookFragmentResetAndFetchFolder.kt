/*
 * Turns clear off, then reloads the folder with the saved token.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

fun DraftsOutlookFragment.resetAndFetchFolder() {
    clear = false
    fetchFolderData(SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""))
}
