package com.cyberia.yahoo.fragments

class InitDataRefreshAction(
    private val fragment: YahooArchiveFragment
) {

    suspend fun run() {
        // Passes true to initData, while the retry action passes false.
        fragment.initData(true)
    }
}
