/*
 * Starts the fragment's folder fetch using the access token last saved in shared preferences.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

class UnreadOutlookFragmentInitFetch(
    private val fragment: UnreadOutlookFragment
) {
    fun execute() {
        fragment.fetchFolderData(SharePref.readString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", ""))
    }
}
