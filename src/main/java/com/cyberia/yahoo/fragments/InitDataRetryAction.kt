package com.cyberia.yahoo.fragments

class InitDataRetryAction(
    private val fragment: YahooArchiveFragment
) {

    suspend fun run() {
        // Passes false to initData, unlike the refresh action, which passes true.
        fragment.initData(false)
    }
}
