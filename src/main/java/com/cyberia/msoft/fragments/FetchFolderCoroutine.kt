/*
 * Reloads folder data on the main thread with the access token saved by the silent token refresh.
 */
package com.cyberia.msoft.fragments

import com.cyberia.utils.SharePref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun SentOutlookFragment.fetchFolderCoroutine() = CoroutineScope(Dispatchers.Main).launch {
    fetchFolderData(SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""))
}
