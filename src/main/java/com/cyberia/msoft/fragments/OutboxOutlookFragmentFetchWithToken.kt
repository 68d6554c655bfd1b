/*
 * Runs one folder fetch for OutboxOutlookFragment with the token from a fresh authentication
 * result, setting clear to true first.
 */
package com.cyberia.msoft.fragments

import android.util.Log

import com.microsoft.identity.client.IAuthenticationResult

internal class OutboxOutlookFragmentFetchWithToken(
    private val fragment: OutboxOutlookFragment,
    private val authResult: IAuthenticationResult
) {
    suspend fun execute() {
        // clear is set true before fetching with the new token, unlike load-more, which sets it
        // false.
        fragment.clear = true
        val accessToken: String = this.authResult.accessToken
        // The token comes straight from authResult, not read back from preferences.
        fragment.fetchFolderData(accessToken)
        Log.e("TAG", "onTaskCompleted: clear : true")
    }
}
