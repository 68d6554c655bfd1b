package com.cyberia.msoft.fragments

import android.util.Log

import com.microsoft.identity.client.IAuthenticationResult

internal class LoadAccountTokenLambda(
    private val fragment: OutboxOutlookFragment,
    private val authResult: IAuthenticationResult
) {
    suspend fun execute(): Int {
        // clear is set true before fetching with the new token, unlike load-more, which sets it
        // false.
        fragment.clear = true
        val accessToken: String = this.authResult.accessToken
        fragment.fetchFolderData(accessToken)
        // The Int returned is Log.e's own result.
        return Log.e("TAG", "onTaskCompleted: clear : true")
    }
}
